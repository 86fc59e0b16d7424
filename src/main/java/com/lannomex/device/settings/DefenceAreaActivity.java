/*
 * Opens a screen that builds eight tappable rows in code and asks the device for its defence-area
 * state. Each row's sensor count is rewritten when RET_GET_DEFENCE_AREA arrives. Tapping a row
 * stores its index in group, and the dialog choice stores operation. setDefenceArea then sends the
 * pair or the clear request for that group. A reply with result 9998 sends the last request again
 * using the current group and operation; 9999 and 9996 only show a message.
 */
package com.lannomex.device.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.p2p.core.P2PHandler;
import com.lannomex.R;
import com.lannomex.base.BaseActivity;
import com.lannomex.db.Contact;
import com.lannomex.utils.T;

/**
 * The device's ("contact") 8 defence-area groups and the sensors paired in each; a group's row
 * pairs one more sensor or clears the group.
 */
public class DefenceAreaActivity extends BaseActivity {
    Contact mContact;
    LinearLayout layout_groups;
    /**
     * Index 0-7 is the group number sent to the device, shown to the user as 1-8.
     */
    TextView[] rows = new TextView[8];
    /**
     * The last row tapped and the last dialog choice; setDefenceArea reads both, including on a
     * resend.
     */
    int group, operation;
    boolean isRegFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        // initView runs inside setContentView, so the rows exist before the receiver is
        // registered.
        setContentView(R.layout.activity_defence_area);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannomex.ACK_RET_GET_DEFENCE_AREA");
        filter.addAction("com.lannomex.RET_GET_DEFENCE_AREA");
        filter.addAction("com.lannomex.ACK_RET_SET_DEFENCE_AREA");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        isRegFilter = true;
        P2PHandler.getInstance().getDefenceAreaState(mContact.getVisitorID(), mContact.contactPassword);
    }

    @Override
    protected void initView() {
        layout_groups = (LinearLayout) findViewById(R.id.layout_groups);
        // Converts 48 dp to pixels: at density 2.0 each row is 96 px high, with 32 px of left
        // padding.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new TextView(mContext);
            rows[i].setPadding(height / 3, 0, 0, 0);
            rows[i].setGravity(android.view.Gravity.CENTER_VERTICAL);
            rows[i].setBackgroundColor(0xFFFFFFFF);
            rows[i].setTextColor(0xFF212121);
            // The tag holds the row index that onClick reads back.
            rows[i].setTag(i);
            // Rows show a count of 0 until the device replies.
            rows[i].setText(getString(R.string.defence_area_group, i + 1, 0));
            rows[i].setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            // Leaves a 1 px gap above each row.
            params.topMargin = 1;
            layout_groups.addView(rows[i], params);
        }
    }

    @Override
    public void onClick(View v) {
        // initView gives this listener only to the rows, so the tag here is always a row index
        // from 0 to 7.
        group = (Integer) v.getTag();
        new MaterialDialog.Builder(mContext).title(rows[group].getText())
                .items(getString(R.string.pair_sensor), getString(R.string.clear_group))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The dialog lists pair first, so position 0 pairs a sensor and position 1
                        // clears the group.
                        operation = position;
                        setDefenceArea();
                    }
                }).show();
    }

    // operation 0 pairs a sensor into the group, 1 clears it
    void setDefenceArea() {
        if (operation == 0) {
            // The zero-based row index is sent as the group number.
            P2PHandler.getInstance().learnDefenceArea(mContact.getVisitorID(), mContact.contactPassword, group);
        } else {
            P2PHandler.getInstance().clearDefenceArea(mContact.getVisitorID(), mContact.contactPassword, group);
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra("result", -1);
            if (intent.getAction().equals("com.lannomex.RET_GET_DEFENCE_AREA")) {
                // Expects at least eight counts, one per row. For example, counts[2] = 3 makes the
                // third row show 3.
                int[] counts = intent.getIntArrayExtra("counts");
                for (int i = 0; i < rows.length; i++) {
                    rows[i].setText(getString(R.string.defence_area_group, i + 1, counts[i]));
                }
            } else if (result == 9998) {
                if (intent.getAction().equals("com.lannomex.ACK_RET_GET_DEFENCE_AREA")) {
                    // A retry of the state request sends getDefenceAreaState again.
                    P2PHandler.getInstance().getDefenceAreaState(mContact.getVisitorID(), mContact.contactPassword);
                } else {
                    // A set reply with 9998 repeats setDefenceArea. If another row was picked in
                    // the meantime, that newer group is the one sent.
                    setDefenceArea();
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
