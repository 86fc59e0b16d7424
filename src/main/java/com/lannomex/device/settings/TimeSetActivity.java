/*
 * Shows the device's clock and sets it to the phone's current time. onCreate registers mReceiver
 * and asks for the time, and RET_GET_TIME fills the text. The ACK broadcasts for the read and for
 * the write carry result codes. A write opens a progress dialog. The dialog stays through 9998
 * retries and closes on any other result of the write.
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
import com.lannomex.utils.JDialog;
import com.lannomex.utils.T;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The device's ("contact") time; the button sets it to the phone's time.
 */
public class TimeSetActivity extends BaseActivity {
    Contact mContact;
    TextView text_time, text_button_set;
    MaterialDialog mDialog;
    /**
     * The time last sent; a 9998 retry sends this same string, not a fresh reading of the clock.
     */
    String newTime;
    boolean isRegFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        setContentView(R.layout.activity_time_set);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannomex.ACK_RET_GET_TIME");
        filter.addAction("com.lannomex.RET_GET_TIME");
        filter.addAction("com.lannomex.ACK_RET_SET_TIME");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        isRegFilter = true;
        P2PHandler.getInstance().getDeviceTime(mContact.getVisitorID(), mContact.contactPassword);
    }

    @Override
    protected void initView() {
        text_time = (TextView) findViewById(R.id.text_time);
        text_button_set = (TextView) findViewById(R.id.text_button_set);
        text_button_set.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_button_set:
                // Formatted to the minute, as year-month-day hour:minute on a 24-hour clock, in
                // the phone's default time zone; seconds are dropped.
                newTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                // The dialog closes only when the write's ACK comes back with a result other than
                // 9998.
                mDialog = JDialog.showProgressDialog(mContext);
                P2PHandler.getInstance().setDeviceTime(mContact.getVisitorID(), mContact.contactPassword, newTime);
                break;
            default:
                break;
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when missing; only the ACK branches read it.
            int result = intent.getIntExtra("result", -1);
            if (intent.getAction().equals("com.lannomex.RET_GET_TIME")) {
                text_time.setText(intent.getStringExtra("time"));
            } else if (intent.getAction().equals("com.lannomex.ACK_RET_GET_TIME")) {
                // For the read, 9998 asks again and 9999 and 9996 show their messages; other
                // results are ignored.
                if (result == 9998) {
                    P2PHandler.getInstance().getDeviceTime(mContact.getVisitorID(), mContact.contactPassword);
                } else if (result == 9999) {
                    T.showShort(mContext, R.string.error_device_pwd);
                } else if (result == 9996) {
                    T.showShort(mContext, R.string.no_permission);
                }
            } else if (intent.getAction().equals("com.lannomex.ACK_RET_SET_TIME")) {
                if (result == 9998) {
                    P2PHandler.getInstance().setDeviceTime(mContact.getVisitorID(), mContact.contactPassword, newTime);
                    // Returns before the dialog is closed, so it stays up during the retry.
                    return;
                }
                // Any other write result ends the request; results besides the three below close
                // the dialog with no message.
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                if (result == 9997) {
                    T.showShort(mContext, R.string.modify_success);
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
