/*
 * Opens a device's alarm settings screen. It registers a receiver for the device's replies, then
 * asks for all settings with getNpcSettings. The motion and buzzer switches and the e-mail line
 * are filled as RET_GET broadcasts arrive. Each switch tap sends the opposite of the last state
 * the device reported, and a save sends the typed name joined to the chosen format. A reply with
 * result 9998 makes the receiver send the same request again, using the stored motion, buzzer or
 * newEmail. Results 9999 and 9996 only show a message.
 */
package com.lannomex.device.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.p2p.core.P2PHandler;
import com.lannomex.R;
import com.lannomex.base.BaseActivity;
import com.lannomex.db.Contact;
import com.lannomex.db.SPManager;
import com.lannomex.entity.Email;
import com.lannomex.utils.T;
import com.lannomex.widget.SwitchView;

import java.util.List;

/**
 * The device's ("contact") alarm settings: motion detection and buzzer switches, and the alarm
 * e-mail, a name plus one of Email's formats or the user's own (ModifyEmailCustomActivity).
 */
public class AlarmSetActivity extends BaseActivity {
    /**
     * The caller must put a Contact under the "contact" extra; onCreate calls getVisitorID on it
     * right away.
     */
    Contact mContact;
    SwitchView switch_motion, switch_buzzer;
    TextView text_email, text_email_format, text_button_save;
    EditText edit_email_name;
    /**
     * The last states the device reported, 0 until a reply comes. Only RET_GET replies change
     * them, so tapping twice before a reply sends the same value twice.
     */
    int motion, buzzer;
    /**
     * Kept so that a resend after result 9998 repeats the same address.
     */
    String newEmail;
    boolean isRegFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        // BaseActivity.setContentView runs initView, so the views exist before the receiver can
        // deliver a reply.
        setContentView(R.layout.activity_alarm_set);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannomex.SACK_RET_GET_NPC_SETTINGS");
        filter.addAction("com.lannomex.RET_GET_MOTION");
        filter.addAction("com.lannomex.RET_GET_BUZZER");
        filter.addAction("com.lannomex.RET_GET_ALARM_EMAIL");
        filter.addAction("com.lannomex.ACK_RET_SET_MOTION");
        filter.addAction("com.lannomex.ACK_RET_SET_BUZZER");
        filter.addAction("com.lannomex.ACK_RET_SET_ALARM_EMAIL");
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps out; older
        // versions register without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        isRegFilter = true;
        // getVisitorID sends through the LAN flag when the device answered the LAN search,
        // otherwise through its ID.
        P2PHandler.getInstance().getNpcSettings(mContact.getVisitorID(), mContact.contactPassword);
    }

    @Override
    protected void initView() {
        switch_motion = (SwitchView) findViewById(R.id.switch_motion);
        switch_buzzer = (SwitchView) findViewById(R.id.switch_buzzer);
        text_email = (TextView) findViewById(R.id.text_email);
        text_email_format = (TextView) findViewById(R.id.text_email_format);
        text_button_save = (TextView) findViewById(R.id.text_button_save);
        edit_email_name = (EditText) findViewById(R.id.edit_email_name);
        // Shows the first built-in format until the user picks another.
        text_email_format.setText(Email.getInstence().getUIEmailList().get(0));
        switch_motion.setOnClickListener(this);
        switch_buzzer.setOnClickListener(this);
        text_email_format.setOnClickListener(this);
        text_button_save.setOnClickListener(this);
        findViewById(R.id.bar_email_formats).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_motion:
                // 1 - motion flips between 0 and 1: a reported 1 sends 0, and a reported 0 sends
                // 1.
                P2PHandler.getInstance().setMotion(mContact.getVisitorID(), mContact.contactPassword, 1 - motion);
                break;
            case R.id.switch_buzzer:
                P2PHandler.getInstance().setBuzzer(mContact.getVisitorID(), mContact.contactPassword, 1 - buzzer);
                break;
            case R.id.text_email_format:
                // The built-in formats, then the user's own, read again each time.
                final List<String> formats = Email.getInstence().getUIEmailList();
                // Null means no formats of the user's own, so only the built-in ones are listed.
                String[] custom = SPManager.getInstance().getEmailFormats(mContext);
                if (custom != null) {
                    for (String s : custom) {
                        formats.add(s);
                    }
                }
                new MaterialDialog.Builder(mContext).title(R.string.email_formats).items(formats)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // The picked text is what the save button appends to the name.
                                text_email_format.setText(text);
                            }
                        }).show();
                break;
            case R.id.text_button_save:
                String name = edit_email_name.getText().toString().trim();
                // The name is trimmed first, so a blank or all-space name shows an error and sends
                // nothing.
                if (name.equals("")) {
                    T.showShort(mContext, R.string.error_empty_email);
                    return;
                }
                // The name and the format text are joined directly with nothing added between
                // them, so "cam1" plus the shown format becomes one string.
                newEmail = name + text_email_format.getText().toString();
                P2PHandler.getInstance().setAlarmEmail(mContact.getVisitorID(), mContact.contactPassword, newEmail);
                break;
            case R.id.bar_email_formats:
                // Formats added there appear the next time the format list is opened, because the
                // list is read again then.
                startActivity(ModifyEmailCustomActivity.class);
                break;
            default:
                break;
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Replies without a result get -1 and match none of the result branches. The three
            // RET_GET actions are checked first, whatever their result.
            int result = intent.getIntExtra("result", -1);
            if (action.equals("com.lannomex.RET_GET_MOTION")) {
                motion = intent.getIntExtra("state", 0);
                switch_motion.toggle(motion == 1);
            } else if (action.equals("com.lannomex.RET_GET_BUZZER")) {
                buzzer = intent.getIntExtra("state", 0);
                switch_buzzer.toggle(buzzer == 1);
            } else if (action.equals("com.lannomex.RET_GET_ALARM_EMAIL")) {
                text_email.setText(intent.getStringExtra("email"));
            } else if (result == 9998) {
                if (action.equals("com.lannomex.ACK_RET_SET_MOTION")) {
                    P2PHandler.getInstance().setMotion(mContact.getVisitorID(), mContact.contactPassword, 1 - motion);
                } else if (action.equals("com.lannomex.ACK_RET_SET_BUZZER")) {
                    P2PHandler.getInstance().setBuzzer(mContact.getVisitorID(), mContact.contactPassword, 1 - buzzer);
                } else if (action.equals("com.lannomex.ACK_RET_SET_ALARM_EMAIL")) {
                    P2PHandler.getInstance().setAlarmEmail(mContact.getVisitorID(), mContact.contactPassword, newEmail);
                } else {
                    // Any other action here, such as SACK_RET_GET_NPC_SETTINGS, resends the first
                    // settings request.
                    P2PHandler.getInstance().getNpcSettings(mContact.getVisitorID(), mContact.contactPassword);
                }
            } else if (result == 9999) {
                T.showShort(mContext, R.string.error_device_pwd);
            } else if (result == 9996) {
                T.showShort(mContext, R.string.no_permission);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag makes sure the receiver is unregistered only once.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(mReceiver);
        }
    }
}
