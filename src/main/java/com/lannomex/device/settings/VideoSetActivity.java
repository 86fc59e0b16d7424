/*
 * Shows the device's video format as two radio buttons and sends the tapped one to the device.
 * onCreate registers mReceiver and asks for the device settings. RET_GET_VIDEO_FORMAT checks the
 * matching button. ACK broadcasts for the settings read and for the write carry result codes.
 * newType keeps the last sent format for a 9998 retry of the write.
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
 * The device's ("contact") video format: PAL (0) or NTSC (1).
 */
public class VideoSetActivity extends BaseActivity {
    Contact mContact;
    RadioButton radio_pal, radio_ntsc;
    /**
     * Last format sent, 0 or 1; the 9998 branch for the write re-sends it.
     */
    int newType;
    boolean isRegFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        setContentView(R.layout.activity_video_set);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannomex.SACK_RET_GET_NPC_SETTINGS");
        filter.addAction("com.lannomex.RET_GET_VIDEO_FORMAT");
        filter.addAction("com.lannomex.ACK_RET_SET_VIDEO_FORMAT");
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
        radio_pal = (RadioButton) findViewById(R.id.radio_pal);
        radio_ntsc = (RadioButton) findViewById(R.id.radio_ntsc);
        radio_pal.setOnClickListener(this);
        radio_ntsc.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_pal:
                // Each tap sends at once with no dialog, and the outcome only shows as a message.
                newType = 0;
                P2PHandler.getInstance().setVideoFormat(mContact.getVisitorID(), mContact.contactPassword, newType);
                break;
            case R.id.radio_ntsc:
                newType = 1;
                P2PHandler.getInstance().setVideoFormat(mContact.getVisitorID(), mContact.contactPassword, newType);
                break;
            default:
                break;
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra("result", -1);
            if (intent.getAction().equals("com.lannomex.RET_GET_VIDEO_FORMAT")) {
                int type = intent.getIntExtra("type", -1);
                // 0 checks PAL and 1 checks NTSC; any other value, such as -1 when missing, leaves
                // both unchecked.
                radio_pal.setChecked(type == 0);
                radio_ntsc.setChecked(type == 1);
            } else if (result == 9998) {
                if (intent.getAction().equals("com.lannomex.SACK_RET_GET_NPC_SETTINGS")) {
                    P2PHandler.getInstance().getNpcSettings(mContact.getVisitorID(), mContact.contactPassword);
                } else {
                    P2PHandler.getInstance().setVideoFormat(mContact.getVisitorID(), mContact.contactPassword, newType);
                }
            } else if (result == 9999) {
                T.showShort(mContext, R.string.error_device_pwd);
            } else if (result == 9996) {
                T.showShort(mContext, R.string.no_permission);
            } else if (result == 9997 && intent.getAction().equals("com.lannomex.ACK_RET_SET_VIDEO_FORMAT")) {
                T.showShort(mContext, R.string.modify_success);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag keeps the receiver from being unregistered twice.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(mReceiver);
        }
    }
}
