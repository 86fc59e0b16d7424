/*
 * Two parallel arrays pair each switch view with the permission number that SPManager stores.
 * Index i links SWITCH_IDS[i], PERMISSIONS[i] and switchViews[i], so adding a control means adding
 * to both arrays at the same position.
 */
package com.lannomex;

import android.os.Bundle;
import android.view.View;

import com.lannomex.base.BaseActivity;
import com.lannomex.db.SPManager;
import com.lannomex.widget.SwitchView;

/**
 * Which live-view controls the app offers: talk (1), pan/tilt (2), zoom (3), presets (4) and
 * switches (6).
 */
public class PermissionSettingActivity extends BaseActivity {
    static final int[] SWITCH_IDS = {R.id.switch_permission1, R.id.switch_permission2,
            R.id.switch_permission3, R.id.switch_permission4, R.id.switch_permission6};
    /**
     * There is no 5, so from the fifth entry on, position and number differ: index 4 holds 6.
     */
    static final int[] PERMISSIONS = {1, 2, 3, 4, 6};
    SwitchView[] switchViews = new SwitchView[SWITCH_IDS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_setting);
    }

    @Override
    protected void initView() {
        for (int i = 0; i < SWITCH_IDS.length; i++) {
            switchViews[i] = (SwitchView) findViewById(SWITCH_IDS[i]);
            switchViews[i].toggle(SPManager.getInstance().getPermission(mContext, PERMISSIONS[i]));
            switchViews[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < SWITCH_IDS.length; i++) {
            if (v.getId() == SWITCH_IDS[i]) {
                // The stored value is flipped and saved, and only then is the switch set to match
                // it.
                boolean on = !SPManager.getInstance().getPermission(mContext, PERMISSIONS[i]);
                SPManager.getInstance().putPermission(mContext, PERMISSIONS[i], on);
                switchViews[i].toggle(on);
            }
        }
    }
}
