/*
 * Each of the three switches mirrors one SPManager boolean. initView shows the stored values, and
 * onClick flips the stored value, saves it and redraws that one switch.
 */
package com.lannomex;

import android.os.Bundle;
import android.view.View;

import com.lannomex.base.BaseActivity;
import com.lannomex.db.SPManager;
import com.lannomex.widget.SwitchView;

/**
 * How alarms reach the user (notification, sound, vibration) and the device IDs whose alarms are
 * masked (AlarmMaskView).
 */
public class SystemSettingActivity extends BaseActivity {
    SwitchView switch_notification, switch_sound, switch_vibrate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);
    }

    @Override
    protected void initView() {
        SPManager sp = SPManager.getInstance();
        switch_notification = (SwitchView) findViewById(R.id.switch_notification);
        switch_sound = (SwitchView) findViewById(R.id.switch_sound);
        switch_vibrate = (SwitchView) findViewById(R.id.switch_vibrate);
        switch_notification.toggle(sp.getIsAlarmPushNotification(mContext));
        switch_sound.toggle(sp.getIsAlarmSound(mContext));
        switch_vibrate.toggle(sp.getIsAlarmVibrate(mContext));
        switch_notification.setOnClickListener(this);
        switch_sound.setOnClickListener(this);
        switch_vibrate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SPManager sp = SPManager.getInstance();
        boolean on;
        switch (v.getId()) {
            case R.id.switch_notification:
                // The new state is read from storage, not from the view, so the saved setting
                // decides what the switch shows.
                on = !sp.getIsAlarmPushNotification(mContext);
                sp.putIsAlarmPushNotification(mContext, on);
                switch_notification.toggle(on);
                break;
            case R.id.switch_sound:
                on = !sp.getIsAlarmSound(mContext);
                sp.putIsAlarmSound(mContext, on);
                switch_sound.toggle(on);
                break;
            case R.id.switch_vibrate:
                on = !sp.getIsAlarmVibrate(mContext);
                sp.putIsAlarmVibrate(mContext, on);
                switch_vibrate.toggle(on);
                break;
            // Clicks from any other view change nothing.
            default:
                break;
        }
    }
}
