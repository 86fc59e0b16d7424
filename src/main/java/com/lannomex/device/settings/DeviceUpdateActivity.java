/*
 * Shows the device's current firmware version, asks the device for an upgrade, and lets the user
 * start and cancel it through P2PHandler. Every request goes out through P2PHandler, and every
 * answer comes back as a broadcast to mReceiver. The receiver then updates the version texts, the
 * update button and the progress dialog. The receiver is registered in onCreate before the first
 * check is sent, and it is removed in onDestroy. mDialog exists from a tap on the update button
 * until the update ends, is cancelled or fails.
 */
package com.lannomex.device.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.p2p.core.P2PHandler;
import com.lannomex.R;
import com.lannomex.base.BaseActivity;
import com.lannomex.db.Contact;
import com.lannomex.utils.T;

/**
 * The device's ("contact") firmware: checks for a newer one and updates to it with its progress,
 * which the user may cancel.
 */
public class DeviceUpdateActivity extends BaseActivity {
    /**
     * Read from the "contact" extra in onCreate; its visitor ID and password go with every
     * request.
     */
    Contact mContact;
    TextView text_cur_version, text_new_version, text_button_update;
    MaterialDialog mDialog;
    /**
     * Set once the receiver is registered, so onDestroy unregisters it only once.
     */
    boolean isRegFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        setContentView(R.layout.activity_device_update);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannomex.ACK_RET_CHECK_DEVICE_UPDATE");
        filter.addAction("com.lannomex.RET_CHECK_DEVICE_UPDATE");
        filter.addAction("com.lannomex.ACK_RET_DO_DEVICE_UPDATE");
        filter.addAction("com.lannomex.RET_DO_DEVICE_UPDATE");
        filter.addAction("com.lannomex.ACK_RET_CANCEL_DEVICE_UPDATE");
        filter.addAction("com.lannomex.RET_CANCEL_DEVICE_UPDATE");
        filter.addAction("com.lannomex.RET_DEVICE_NOT_SUPPORT");
        // From Android 13 the receiver is registered as not exported, so only the app's own
        // broadcasts reach it; older versions take the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        isRegFilter = true;
        // Starts the version check; the RET_CHECK_DEVICE_UPDATE reply fills both version texts.
        P2PHandler.getInstance().checkDeviceUpdate(mContact.getVisitorID(), mContact.contactPassword);
    }

    @Override
    protected void initView() {
        text_cur_version = (TextView) findViewById(R.id.text_cur_version);
        text_new_version = (TextView) findViewById(R.id.text_new_version);
        text_button_update = (TextView) findViewById(R.id.text_button_update);
        text_button_update.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_button_update:
                // The dialog has a progress bar from 0 to 100 and can't be dismissed by back or
                // outside taps, so it closes through its Cancel button or closeDialog.
                mDialog = new MaterialDialog.Builder(mContext).title(R.string.device_update)
                        .content(R.string.downloading).progress(false, 100, true)
                        .negativeText(R.string.cancel).cancelable(false)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                P2PHandler.getInstance().cancelDeviceUpdate(mContact.getVisitorID(), mContact.contactPassword);
                            }
                        }).show();
                // Sent after the dialog is shown, so the first progress broadcasts find mDialog
                // set.
                P2PHandler.getInstance().doDeviceUpdate(mContact.getVisitorID(), mContact.contactPassword);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when no dialog is open, so every ending branch can call it.
     */
    void closeDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // -1 when the broadcast carries no result.
            int result = intent.getIntExtra("result", -1);
            // The four RET actions are tested first; each ACK action falls through them to the
            // result-code branches below.
            if (action.equals("com.lannomex.RET_CHECK_DEVICE_UPDATE")) {
                text_cur_version.setText(intent.getStringExtra("cur_version"));
                // Result 1 means an upgrade exists: its version is shown and the update button
                // appears; any other result shows the up-to-date text.
                if (result == 1) {
                    text_new_version.setText(intent.getStringExtra("upg_version"));
                    text_button_update.setVisibility(View.VISIBLE);
                } else {
                    text_new_version.setText(R.string.update_latest_version);
                }
            } else if (action.equals("com.lannomex.RET_DO_DEVICE_UPDATE")) {
                // Result 1 is a progress report: "value" sets the bar against its maximum of 100,
                // so 40 fills it to 40 of 100. A missing value sets 0.
                if (result == 1) {
                    if (mDialog != null) {
                        mDialog.setProgress(intent.getIntExtra("value", 0));
                    }
                } else {
                    // Done: the device runs the new firmware.
                    closeDialog();
                    // The version that was shown as new becomes the current one.
                    text_cur_version.setText(text_new_version.getText());
                    text_new_version.setText(R.string.update_latest_version);
                    text_button_update.setVisibility(View.GONE);
                    T.showShort(mContext, R.string.update_success);
                }
            } else if (action.equals("com.lannomex.RET_CANCEL_DEVICE_UPDATE")) {
                closeDialog();
            } else if (action.equals("com.lannomex.RET_DEVICE_NOT_SUPPORT")) {
                closeDialog();
                text_new_version.setText(R.string.not_support);
                T.showShort(mContext, R.string.not_support);
            } else if (result == 9998) {
                if (action.equals("com.lannomex.ACK_RET_CHECK_DEVICE_UPDATE")) {
                    P2PHandler.getInstance().checkDeviceUpdate(mContact.getVisitorID(), mContact.contactPassword);
                } else if (action.equals("com.lannomex.ACK_RET_DO_DEVICE_UPDATE")) {
                    P2PHandler.getInstance().doDeviceUpdate(mContact.getVisitorID(), mContact.contactPassword);
                } else {
                    P2PHandler.getInstance().cancelDeviceUpdate(mContact.getVisitorID(), mContact.contactPassword);
                }
            } else if (result == 9999) {
                closeDialog();
                T.showShort(mContext, R.string.error_device_pwd);
            } else if (result == 9996) {
                closeDialog();
                T.showShort(mContext, R.string.no_permission);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag keeps a second onDestroy from unregistering again.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(mReceiver);
        }
    }
}
