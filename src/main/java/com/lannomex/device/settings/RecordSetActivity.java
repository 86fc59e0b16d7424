/*
 * Shows the device's record type as three radio buttons and sends a new type to the device when
 * one is tapped. onCreate registers mReceiver and asks for the device settings. The
 * RET_GET_RECORD_TYPE broadcast checks the matching button. ACK broadcasts for the settings read
 * and for the write carry result codes. newType keeps the last tapped type, so a 9998 retry of the
 * write sends the same value.
 */
package com.lannomex.device.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.p2p.core.P2PHandler;
import com.lannomex.R;
import com.lannomex.base.BaseActivity;
import com.lannomex.db.Contact;
import com.lannomex.utils.T;

/**
 * The device's ("contact") record type: manual (0), on alarm (1) or by timer (2).
 */
public class RecordSetActivity extends BaseActivity {
    Contact mContact;
    RadioButton radio_manual, radio_alarm, radio_timer;
    /**
     * Last type sent; the 9998 branch for the write re-sends it.
     */
    int newType;
    boolean isRegFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        setContentView(R.layout.activity_record_set);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannomex.SACK_RET_GET_NPC_SETTINGS");
        filter.addAction("com.lannomex.RET_GET_RECORD_TYPE");
        filter.addAction("com.lannomex.ACK_RET_SET_RECORD_TYPE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        isRegFilter = true;
        P2PHandler.getInstance().getNpcSettings(mContact.getVisitorID(), mContact.contactPassword);
    }

    @Override
    protected void initView() {
        radio_manual = (RadioButton) findViewById(R.id.radio_manual);
        radio_alarm = (RadioButton) findViewById(R.id.radio_alarm);
        radio_timer = (RadioButton) findViewById(R.id.radio_timer);
        radio_manual.setOnClickListener(this);
        radio_alarm.setOnClickListener(this);
        radio_timer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_manual:
            case R.id.radio_alarm:
            case R.id.radio_timer:
                // Sends at once with no progress dialog; the outcome only shows as a message.
                newType = v.getId() == R.id.radio_manual ? 0 : v.getId() == R.id.radio_alarm ? 1 : 2;
                P2PHandler.getInstance().setRecordType(mContact.getVisitorID(), mContact.contactPassword, newType);
                break;
            default:
                break;
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read before the action test; the RET branch doesn't use it.
            int result = intent.getIntExtra("result", -1);
            if (intent.getAction().equals("com.lannomex.RET_GET_RECORD_TYPE")) {
                int type = intent.getIntExtra("type", -1);
                // Exactly one button is checked for 0, 1 or 2; any other type, such as -1 when
                // missing, unchecks all three.
                radio_manual.setChecked(type == 0);
                radio_alarm.setChecked(type == 1);
                radio_timer.setChecked(type == 2);
            } else if (result == 9998) {
                if (intent.getAction().equals("com.lannomex.SACK_RET_GET_NPC_SETTINGS")) {
                    P2PHandler.getInstance().getNpcSettings(mContact.getVisitorID(), mContact.contactPassword);
                } else {
                    P2PHandler.getInstance().setRecordType(mContact.getVisitorID(), mContact.contactPassword, newType);
                }
            } else if (result == 9999) {
                T.showShort(mContext, R.string.error_device_pwd);
            } else if (result == 9996) {
                T.showShort(mContext, R.string.no_permission);
            } else if (result == 9997 && intent.getAction().equals("com.lannomex.ACK_RET_SET_RECORD_TYPE")) {
                T.showShort(mContext, R.string.modify_success);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The receiver is removed once, guarded by isRegFilter.
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(mReceiver);
        }
    }
}
