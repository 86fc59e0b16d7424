/*
 * Holds the device from the "contact" extra and opens ModifyNpcPasswordActivity for it when the
 * password bar is tapped.
 */
package com.lannomex.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lannomex.R;
import com.lannomex.base.BaseActivity;
import com.lannomex.db.Contact;

/**
 * The device's ("contact") security: its password, changed in ModifyNpcPasswordActivity.
 */
public class SecuritySetActivity extends BaseActivity {
    Contact mContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        setContentView(R.layout.activity_security_set);
    }

    @Override
    protected void initView() {
        findViewById(R.id.bar_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_password:
                Intent modifyPassword = new Intent(mContext, ModifyNpcPasswordActivity.class);
                // The same contact goes on, so the password screen works on this device and can
                // update it.
                modifyPassword.putExtra("contact", mContact);
                startActivity(modifyPassword);
                break;
            default:
                break;
        }
    }
}
