/*
 * In onCreate, the screen clears every contact's unread count once and then sends a contacts
 * refresh broadcast. updateData rebuilds the rows at start and whenever the REFRESH_ALARM_RECORD
 * broadcast arrives. The receiver stays registered until onDestroy.
 */
package com.lannomex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lannomex.base.BaseActivity;
import com.lannomex.db.AccountPersist;
import com.lannomex.db.AlarmRecord;
import com.lannomex.db.Contact;
import com.lannomex.db.DataManager;
import com.lannomex.p2p.FList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The signed-in account's alarm records, newest first. Opening it marks every device's alarms
 * as read.
 */
public class AlarmRecordActivity extends BaseActivity {
    ListView listView;
    ArrayAdapter<String> adapter;
    boolean isRegFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_record);
        // Only contacts with a nonzero count are written back, so those already at zero cause no
        // write.
        for (Contact contact : FList.getInstance().list()) {
            if (contact.messageCount != 0) {
                contact.messageCount = 0;
                FList.getInstance().updateWithoutNoSynchronized(contact);
            }
        }
        // Sent after the loop so the device list redraws with the cleared counts.
        sendBroadcast(new Intent("com.lannomex.refresh.contants"));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannomex.REFRESH_ALARM_RECORD");
        registerReceiver(mReceiver, filter);
        // Records the registration so onDestroy unregisters only once, and only if it registered.
        isRegFilter = true;
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        updateData();
    }

    private void updateData() {
        // Only records whose owner is the current AccountPersist.threeNum are loaded; the list is
        // then sorted in place.
        List<AlarmRecord> records = DataManager.findAlarmRecordByActiveUser(mContext, AccountPersist.threeNum);
        Collections.sort(records, new Comparator<AlarmRecord>() {
            @Override
            public int compare(AlarmRecord a, AlarmRecord b) {
                // alarmTime is a string of milliseconds, so it is compared as a Long: as text 9000
                // would sort above 10000, but numerically 10000 comes first. Comparing b to a
                // gives newest first. A non-numeric value throws here.
                return Long.valueOf(b.alarmTime).compareTo(Long.valueOf(a.alarmTime));
            }
        });
        // Formats in the phone's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Cleared first so each refresh replaces the rows instead of adding to them.
        adapter.clear();
        for (AlarmRecord record : records) {
            // Each row is time, device ID and type label, separated by two spaces.
            adapter.add(format.format(new Date(Long.parseLong(record.alarmTime))) + "  "
                    + record.deviceId + "  " + getTypeLabel(record.alarmType));
        }
    }

    // the same labels P2PConnect.vAllarming gives the alarm types
    private String getTypeLabel(int type) {
        // Codes with no case, such as 4, 11 or 12, get not_know; type 6 maps to low_voltage_alarm
        // and type 7 to alarm_type4.
        switch (type) {
            case 1:
                return getString(R.string.alarm_type1);
            case 2:
                return getString(R.string.alarm_type2);
            case 3:
                return getString(R.string.alarm_type3);
            case 5:
                return getString(R.string.alarm_type5);
            case 6:
                return getString(R.string.low_voltage_alarm);
            case 7:
                return getString(R.string.alarm_type4);
            case 8:
                return getString(R.string.defence);
            case 9:
                return getString(R.string.no_defence);
            case 10:
                return getString(R.string.battery_low_alarm);
            case 13:
                return getString(R.string.visitor_messge);
            default:
                return getString(R.string.not_know);
        }
    }

    @Override
    public void onClick(View v) {
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lannomex.REFRESH_ALARM_RECORD")) {
                updateData();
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
