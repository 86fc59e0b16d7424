/*
 * Keeps one process-wide call state and call id in static fields, and turns callbacks from the P2P
 * layer into app-wide broadcasts. A reject sets the state back to NONE and broadcasts the reason
 * text and code. An accept broadcasts its type and state together. A connect-ready callback
 * broadcasts only when the state really changes to READY. An alarm from a known device that is not
 * masked raises a notification, sound or vibration as the user settings allow, raises that
 * contact's unread count, stores an alarm record and broadcasts refreshes. The callbacks are
 * synchronized on the class, so they run one at a time against the shared state.
 */
package com.lannomex.p2p;

import android.app.Service;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;

import com.lannomex.R;
import com.lannomex.db.AccountPersist;
import com.lannomex.db.AlarmRecord;
import com.lannomex.db.Contact;
import com.lannomex.db.DataManager;
import com.lannomex.db.SPManager;
import com.lannomex.global.App;
import com.lannomex.utils.SoundManager;

public class P2PConnect {

    /**
     * setState logs NONE, CALLING and READY by name; ALARM is stored but has no log case.
     */
    public static final int P2P_STATE_NONE = 0;
    public static final int P2P_STATE_CALLING = 1;
    public static final int P2P_STATE_READY = 2;
    public static final int P2P_STATE_ALARM = 4;

    static String TAG = "P2PConnect";

    /**
     * Starts as NONE; vReject puts it back to NONE and vConnectReady moves it to READY.
     */
    private static int current_state = P2P_STATE_NONE;

    /**
     * Starts as the string "0". Being private, it changes only through setCurrent_call_id, and
     * vCalling logs it.
     */
    private static String current_call_id = "0"; // 当前呼叫id

    public static int getState() {
        return current_state;
    }

    public static void setState(int current_state) {
        // The value is stored before the switch, so a value outside the logged cases is still
        // kept, just without a log line.
        P2PConnect.current_state = current_state;
        switch (current_state) {
            case P2P_STATE_NONE:
                Log.e(TAG, "P2P_STATE_NONE");
                break;
            case P2P_STATE_CALLING:
                Log.e(TAG, "P2P_STATE_CALLING");
                break;
            case P2P_STATE_READY:
                Log.e(TAG, "P2P_STATE_READY");
                break;
        }

    }

    public static String getCurrent_call_id() {
        return current_call_id;
    }

    public static void setCurrent_call_id(String current_call_id) {
        P2PConnect.current_call_id = current_call_id;
    }

    /**
     * Only logs the current call id; isOutCall and type do not change any state.
     */
    public synchronized static void vCalling(boolean isOutCall, int type) {
        Log.e(TAG, "vCalling:" + current_call_id);
    }

    public synchronized static void vReject(String msg, int reason_code) {
        Log.e(TAG, "vReject:" + msg);
        // Any exception from setState is swallowed here, so the reject broadcast is always sent.
        try {
            // The state is reset before broadcasting, so a receiver that calls getState sees no
            // call in progress.
            setState(P2P_STATE_NONE);
        } catch (Exception e) {
        }
        Intent reject = new Intent();
        reject.setAction("com.lannomex.P2P_REJECT");
        reject.putExtra("reason", msg);
        reject.putExtra("code", reason_code);
        App.application.sendBroadcast(reject);
    }

    public synchronized static void vAccept(int type, int state) {
        Log.e(TAG, "vAccept");
        Intent i = new Intent("com.lannomex.P2P_ACCEPT");
        // Type and state travel together as one int array under "type". For example, type 1 with
        // state 0 becomes [1, 0], which receivers read back with getIntArrayExtra.
        i.putExtra("type", new int[]{type, state});
        App.application.sendBroadcast(i);
    }

    public synchronized static void vConnectReady() {
        Log.e(TAG, "vConnectReady");
        // The guard makes repeated ready callbacks idempotent: a second call while already READY
        // neither changes state nor broadcasts again. After vReject resets the state, the next
        // ready callback broadcasts again.
        if (current_state != P2P_STATE_READY) {
            setState(P2P_STATE_READY);
            App.application.sendBroadcast(new Intent("com.lannomex.P2P_READY"));
        }

    }

    public synchronized static void vAllarming(int id, int type, boolean isSupport, int group, int item) {
        Log.e(TAG, "vAllarming:" + id + " " + type);
        // Type 15 is dropped before any lookup. Alarms from ids that are not in the contact list
        // are dropped silently as well.
        if (type != 15) {
            Contact contact = FList.getInstance().isContact(String.valueOf(id));
            if (contact != null) {
                // 屏蔽的设备不处理报警
                if (SPManager.getInstance().getAlarmMaskIDs(App.application).contains(String.valueOf(id))) {
                    return;
                }

                // Default label for any type without its own case; types 11 and 12 also keep it,
                // because their cases only break.
                String typeStr = App.application.getResources().getString(R.string.not_know);

                switch (type) {
                    case 1:
                        typeStr = App.application.getResources().getString(R.string.alarm_type1);
                        break;
                    case 2:
                        typeStr = App.application.getResources().getString(R.string.alarm_type2);
                        break;
                    case 3:
                        typeStr = App.application.getResources().getString(R.string.alarm_type3);
                        break;
                    case 5:
                        typeStr = App.application.getResources().getString(R.string.alarm_type5);
                        break;
                    case 6:
                        typeStr = App.application.getResources().getString(R.string.low_voltage_alarm);
                        break;
                    case 7:
                        typeStr = App.application.getResources().getString(R.string.alarm_type4);
                        break;
                    case 8:
                        typeStr = App.application.getResources().getString(R.string.defence);
                        break;
                    case 9:
                        typeStr = App.application.getResources().getString(R.string.no_defence);
                        break;
                    case 10:
                        typeStr = App.application.getResources().getString(R.string.battery_low_alarm);
                        break;
                    case 11:
                        break;
                    case 12:
                        break;
                    case 13:
                        typeStr = App.application.getResources().getString(R.string.visitor_messge);
                        break;
                    case 15:
                        typeStr = App.application.getResources().getString(R.string.record_failed);
                        break;

                }

                if (SPManager.getInstance().getIsAlarmPushNotification(App.application)) {
                    // The title is the id, ":" and the alarming text. The body is the alarm-device
                    // text, the id, the alarm-type text and the label chosen above. For example,
                    // id 123 gives a title beginning "123:".
                    App.application.showNotification(id + ":" + App.application.getResources().getString(R.string.alarming), App.application.getResources().getString(R.string.alarm_device) + id + " " + App.application.getResources().getString(R.string.alarm_type) + typeStr);
                }
                if (SPManager.getInstance().getIsAlarmSound(App.application)) {
                    SoundManager.getInstance(App.application).play(App.application, R.raw.disconnect);
                }
                if (SPManager.getInstance().getIsAlarmVibrate(App.application)) {
                    Vibrator vibrator = (Vibrator) App.application.getSystemService(Service.VIBRATOR_SERVICE);
                    // Vibrates for 400 ms.
                    vibrator.vibrate(400);
                }
                // The count is raised in memory and saved through FList before the refresh
                // broadcast, so the list reads the new count.
                contact.messageCount++;
                FList.getInstance().updateWithoutNoSynchronized(contact);
                Intent refreshContans = new Intent();
                //刷新联系人列表消息数
                refreshContans.setAction("com.lannomex.refresh.contants");
                App.application.sendBroadcast(refreshContans);

                AlarmRecord alarmRecord = new AlarmRecord();
                // The time is stored as epoch milliseconds in string form.
                alarmRecord.alarmTime = String.valueOf(System.currentTimeMillis());
                alarmRecord.deviceId = String.valueOf(id);
                alarmRecord.alarmType = type;
                alarmRecord.activeUser = AccountPersist.threeNum;
                // By Java precedence this reads (type != 1 && type != 6) || !isSupport. Group and
                // item are kept only for type 1 or 6 with isSupport true. Type 1 with support
                // keeps them, type 2 gets -1, and type 6 without support gets -1.
                if (type != 1 && type != 6 || !isSupport) {
                    alarmRecord.group = -1;
                    alarmRecord.item = -1;
                }else {
                    alarmRecord.group = group;
                    alarmRecord.item = item;
                }
                // The record is inserted before the refresh broadcast, so receivers that reload
                // records see the new one.
                DataManager.insertAlarmRecord(App.application, alarmRecord);
                Intent i = new Intent();
                i.setAction("com.lannomex.REFRESH_ALARM_RECORD");
                App.application.sendBroadcast(i);
            }
        }
    }

    public synchronized static void vEndAllarm() {
    }
}
