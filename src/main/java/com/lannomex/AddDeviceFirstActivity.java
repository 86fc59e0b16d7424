/*
 * Checks the ID once for both buttons, then passes ID and password on as the next screen's input
 * and finishes, so going back skips this step. The add button sends plain strings to the list
 * form. The Wi-Fi button builds a Contact here and sends it to the access-point setup instead.
 */
package com.lannomex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannomex.base.BaseActivity;
import com.lannomex.db.AccountPersist;
import com.lannomex.db.Contact;
import com.lannomex.p2p.FList;
import com.lannomex.utils.T;

/**
 * First step of adding a device: its ID and password, then either adding it to the list as it is
 * (AddDeviceActivity) or setting up its Wi-Fi through its own access point (WifiApmodeSetActivity).
 */
public class AddDeviceFirstActivity extends BaseActivity {
    EditText edit_device_id, edit_device_pwd;
    TextView text_button_add, text_button_set_wifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_first);
    }

    @Override
    protected void initView() {
        edit_device_id = (EditText) findViewById(R.id.edit_device_id);
        edit_device_pwd = (EditText) findViewById(R.id.edit_device_pwd);
        text_button_add = (TextView) findViewById(R.id.text_button_add);
        text_button_set_wifi = (TextView) findViewById(R.id.text_button_set_wifi);
        text_button_add.setOnClickListener(this);
        text_button_set_wifi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The empty-ID check runs before the switch, so neither button moves on without an ID.
        String id = edit_device_id.getText().toString().trim();
        String pwd = edit_device_pwd.getText().toString();
        if (id.equals("")) {
            T.showShort(mContext, R.string.input_device_id);
            return;
        }
        switch (v.getId()) {
            case R.id.text_button_add:
                // Plain string extras put AddDeviceActivity in add mode with these fields filled;
                // its own duplicate check runs there on save.
                Intent add = new Intent(mContext, AddDeviceActivity.class);
                add.putExtra("contactId", id);
                add.putExtra("contactPassword", pwd);
                startActivity(add);
                finish();
                break;
            case R.id.text_button_set_wifi:
                // Only the Wi-Fi path checks for duplicates here, because it builds the Contact
                // now instead of on a later save.
                if (FList.getInstance().isContact(id) != null) {
                    T.showShort(mContext, R.string.device_already_exists);
                    return;
                }
                Contact contact = new Contact();
                contact.contactId = id;
                // The name defaults to the ID, since this screen asks for no name.
                contact.contactName = id;
                contact.contactPassword = pwd;
                contact.activeUser = AccountPersist.threeNum;
                Intent setWifi = new Intent(mContext, WifiApmodeSetActivity.class);
                // Handed over whole as a serializable extra; this step does not insert it into
                // FList.
                setWifi.putExtra("contact", contact);
                startActivity(setWifi);
                finish();
                break;
            default:
                break;
        }
    }
}
