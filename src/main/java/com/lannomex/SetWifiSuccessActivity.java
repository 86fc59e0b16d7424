/*
 * Reads the Contact extra in onCreate and puts its ID into the prompt. Without the extra, the
 * prompt keeps its layout text.
 */
package com.lannomex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lannomex.base.BaseActivity;
import com.lannomex.db.Contact;

/**
 * Tells that the device ("contact") joined the network; its button returns to the device list.
 */
public class SetWifiSuccessActivity extends BaseActivity {
    TextView text_prompt, text_button_done;
    Contact mContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        setContentView(R.layout.activity_set_wifi_success);
    }

    @Override
    protected void initView() {
        text_prompt = (TextView) findViewById(R.id.text_prompt);
        text_button_done = (TextView) findViewById(R.id.text_button_done);
        text_button_done.setOnClickListener(this);
        if (mContact != null) {
            // device_joined_network takes the device ID as its format argument.
            text_prompt.setText(getString(R.string.device_joined_network, mContact.contactId));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_button_done:
                Intent main = new Intent(mContext, MainActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is brought to the front,
                // activities above it are closed, and it gets this intent through onNewIntent
                // instead of being recreated.
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(main);
                finish();
                break;
            default:
                break;
        }
    }
}
