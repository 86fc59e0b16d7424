/*
 * Asks the device for its settings on open, shows whether it is connected by wire or Wi-Fi, and
 * opens XSetWifiActivity for Wi-Fi setup. The getNpcSettings request goes out after mReceiver is
 * registered. Replies come back as broadcasts: RET_GET_NET_TYPE carries the type and the SACK
 * action carries a result code. The receiver is removed in onDestroy.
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

import com.p2p.core.P2PHandler;
import com.lannomex.R;
import com.lannomex.XSetWifiActivity;
import com.lannomex.base.BaseActivity;
import com.lannomex.db.Contact;
import com.lannomex.utils.T;

/**
 * How the device ("contact") is connected, wired (0) or Wi-Fi (1); its Wi-Fi is set in
 * XSetWifiActivity.
 */
public class NetSetActivity extends BaseActivity {
    Contact mContact;
    TextView text_net_type;
    boolean isRegFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        setContentView(R.layout.activity_net_set);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannomex.SACK_RET_GET_NPC_SETTINGS");
        filter.addAction("com.lannomex.RET_GET_NET_TYPE");
        // Android 13 and later take the export flag explicitly; the receiver is then reachable
        // only from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        isRegFilter = true;
        // Sent only after registration, so its reply has a receiver.
        P2PHandler.getInstance().getNpcSettings(mContact.getVisitorID(), mContact.contactPassword);
    }

    @Override
    protected void initView() {
        text_net_type = (TextView) findViewById(R.id.text_net_type);
        findViewById(R.id.bar_wifi).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_wifi:
                Intent setWifi = new Intent(mContext, XSetWifiActivity.class);
                // The contact goes along so XSetWifiActivity works on the same device.
                setWifi.putExtra("contact", mContact);
                startActivity(setWifi);
                break;
            default:
                break;
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lannomex.RET_GET_NET_TYPE")) {
                int type = intent.getIntExtra("type", -1);
                // Only 1 shows Wi-Fi; 0, any other value and a missing type (-1) all show wired.
                text_net_type.setText(type == 1 ? R.string.net_type_wifi : R.string.net_type_wired);
            } else {
                int result = intent.getIntExtra("result", -1);
                if (result == 9998) {
                    P2PHandler.getInstance().getNpcSettings(mContact.getVisitorID(), mContact.contactPassword);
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
