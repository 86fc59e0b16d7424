/*
 * Lets the user type a new device password twice and sends it to the device through P2PHandler.
 * Once the device accepts it, the saved contact is updated and the screen closes. The click
 * handler checks the input, keeps it in newPassword, opens a progress dialog and sends the
 * request. The ACK broadcast then reaches mReceiver, which re-sends on 9998 or else closes the
 * dialog and reports. newPassword must be set before the request goes out, because both the retry
 * and the save read it.
 */
package com.lannomex.device.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.p2p.core.P2PHandler;
import com.lannomex.R;
import com.lannomex.base.BaseActivity;
import com.lannomex.db.Contact;
import com.lannomex.p2p.FList;
import com.lannomex.utils.JDialog;
import com.lannomex.utils.T;
import com.lannomex.utils.Utils;

/**
 * Sets a new password on the device ("contact"); once the device took it, the saved contact gets
 * it too and the server is told.
 */
public class ModifyNpcPasswordActivity extends BaseActivity {
    Contact mContact;
    EditText edit_new_pwd, edit_confirm_pwd;
    TextView text_button_save;
    MaterialDialog mDialog;
    /**
     * Kept after the click so a retry sends the same value and a success stores it.
     */
    String newPassword;
    boolean isRegFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        setContentView(R.layout.activity_modify_npc_password);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannomex.ACK_RET_SET_DEVICE_PASSWORD");
        registerReceiver(mReceiver, filter);
        isRegFilter = true;
    }

    @Override
    protected void initView() {
        edit_new_pwd = (EditText) findViewById(R.id.edit_new_pwd);
        edit_confirm_pwd = (EditText) findViewById(R.id.edit_confirm_pwd);
        text_button_save = (TextView) findViewById(R.id.text_button_save);
        text_button_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_button_save:
                String pwd = edit_new_pwd.getText().toString();
                // Checks stop at the first failure, in this order: empty, then different from the
                // confirmation, then rejected by Utils.isEasyPassword.
                if (pwd.equals("")) {
                    T.showShort(mContext, R.string.error_empty_pwd);
                    return;
                }
                if (!pwd.equals(edit_confirm_pwd.getText().toString())) {
                    T.showShort(mContext, R.string.error_pwd_differ);
                    return;
                }
                if (Utils.isEasyPassword(pwd)) {
                    T.showShort(mContext, R.string.warn_password_easy);
                    return;
                }
                newPassword = pwd;
                // Stays open until an ACK with a result other than 9998 arrives.
                mDialog = JDialog.showProgressDialog(mContext);
                // Sent with the current password, which the contact keeps until the device accepts
                // the new one.
                P2PHandler.getInstance().setDevicePassword(mContact.getVisitorID(), mContact.contactPassword, newPassword);
                break;
            default:
                break;
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lannomex.ACK_RET_SET_DEVICE_PASSWORD")) {
                int result = intent.getIntExtra("result", -1);
                // Returns before the dialog is dismissed, so it stays up while the same request is
                // sent again.
                if (result == 9998) {
                    P2PHandler.getInstance().setDevicePassword(mContact.getVisitorID(), mContact.contactPassword, newPassword);
                    return;
                }
                // Every result other than 9998 ends the request; one not listed below, such as -1
                // for a missing extra, only closes the dialog with no message.
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                if (result == 9997) {
                    // The contact takes the new password, so later requests from it use the new
                    // one.
                    mContact.contactPassword = newPassword;
                    FList.getInstance().update(mContact, false, true);
                    T.showShort(mContext, R.string.modify_success);
                    finish();
                } else if (result == 9999) {
                    T.showShort(mContext, R.string.error_device_pwd);
                } else if (result == 9996) {
                    T.showShort(mContext, R.string.no_permission);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(mReceiver);
        }
    }
}
