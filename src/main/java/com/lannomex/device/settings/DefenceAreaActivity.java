package com.lannomex.device.settings;

import android.os.Bundle;
import android.view.View;

import com.lannomex.R;
import com.lannomex.base.BaseActivity;

/**
 * A device sub-setting of DeviceSettingActivity ("contact"); for now only its title.
 */
public class DefenceAreaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defence_area);
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onClick(View v) {
    }
}
