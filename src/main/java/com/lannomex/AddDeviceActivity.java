/*
 * One form serves two modes, chosen by whether a Contact arrived as an extra. Edit mode fills the
 * fields from it and locks the ID. Add mode prefills ID and password from plain string extras.
 * Saving goes to FList's update or insert, then both modes broadcast the contacts refresh action
 * and close.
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
 * Adds a device to the list (ID, name, password), or, with a "contact" extra, changes that
 * device's name and password. FList saves it and queues the change for the server.
 */
public class AddDeviceActivity extends BaseActivity {
    EditText edit_device_id, edit_device_name, edit_device_pwd;
    TextView text_title, text_button_save;
    Contact mContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null here selects add mode in both initView and onClick.
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        setContentView(R.layout.activity_add_device);
    }

    @Override
    protected void initView() {
        text_title = (TextView) findViewById(R.id.text_title);
        edit_device_id = (EditText) findViewById(R.id.edit_device_id);
        edit_device_name = (EditText) findViewById(R.id.edit_device_name);
        edit_device_pwd = (EditText) findViewById(R.id.edit_device_pwd);
        text_button_save = (TextView) findViewById(R.id.text_button_save);
        text_button_save.setOnClickListener(this);
        if (mContact != null) {
            text_title.setText(R.string.modify_device);
            edit_device_id.setText(mContact.contactId);
            // Locked while editing because the ID is what isContact finds devices by; only name
            // and password may change.
            edit_device_id.setEnabled(false);
            edit_device_name.setText(mContact.contactName);
            edit_device_pwd.setText(mContact.contactPassword);
        } else {
            edit_device_id.setText(getIntent().getStringExtra("contactId"));
            edit_device_pwd.setText(getIntent().getStringExtra("contactPassword"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_button_save:
                String id = edit_device_id.getText().toString().trim();
                String name = edit_device_name.getText().toString().trim();
                // The password is kept as typed, spaces included, while ID and name are trimmed.
                String pwd = edit_device_pwd.getText().toString();
                // A blank name falls back to the ID, e.g. ID 12345 with no name saves with name
                // 12345.
                if (name.equals("")) {
                    name = id;
                }
                if (mContact != null) {
                    // Both change flags are worked out before the fields are overwritten, since
                    // afterwards each comparison would find them equal.
                    boolean nameChanged = !name.equals(mContact.contactName);
                    boolean pwdChanged = !pwd.equals(mContact.contactPassword);
                    mContact.contactName = name;
                    mContact.contactPassword = pwd;
                    FList.getInstance().update(mContact, nameChanged, pwdChanged);
                } else {
                    // Only add mode needs this check, because in edit mode the ID field is locked
                    // to the existing value.
                    if (id.equals("")) {
                        T.showShort(mContext, R.string.input_device_id);
                        return;
                    }
                    // A non-null result means a device with this ID is already listed, so nothing
                    // is inserted.
                    if (FList.getInstance().isContact(id) != null) {
                        T.showShort(mContext, R.string.device_already_exists);
                        return;
                    }
                    Contact contact = new Contact();
                    contact.contactId = id;
                    contact.contactName = name;
                    contact.contactPassword = pwd;
                    // Stamped with AccountPersist.threeNum, the same value AlarmRecordActivity
                    // filters its records by.
                    contact.activeUser = AccountPersist.threeNum;
                    FList.getInstance().insert(contact);
                    FList.getInstance().updateOnlineState();
                }
                // Sent in both modes before finishing, so the device list can reload.
                sendBroadcast(new Intent("com.lannomex.refresh.contants"));
                finish();
                break;
            default:
                break;
        }
    }
}
