/*
 * Shows the recordings stored on one device, passed in as the "contact" extra, and lets the user
 * start playback of one by tapping it. onCreate registers a broadcast receiver and asks P2PHandler
 * for the file list. The replies arrive as broadcasts: they fill the files array, refresh the
 * list, and update the state and position labels. On destroy, playback is stopped if the last
 * state broadcast said it was playing.
 */
package com.lannomex.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.p2p.core.P2PHandler;
import com.lannomex.R;
import com.lannomex.base.BaseActivity;
import com.lannomex.db.Contact;
import com.lannomex.utils.T;

/**
 * The recordings on a device ("contact"); a tapped one is played back by the device, and the
 * playback state and position are shown as P2PListener reports them.
 */
public class PlaybackListActivity extends BaseActivity {
    Contact mContact;
    TextView text_title, text_state, text_position;
    RecyclerView recyclerView;
    /**
     * Starts empty so the adapter reports no rows until the list arrives; each list broadcast
     * replaces it whole.
     */
    String[] files = new String[0];
    boolean isRegFilter;
    /**
     * Set from the last state broadcast so that onDestroy knows whether the device is still
     * playing back.
     */
    boolean isPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        setContentView(R.layout.activity_playback_list);
        // The receiver is registered before the request goes out, so the reply broadcast cannot
        // arrive unheard.
        regFilter();
        P2PHandler.getInstance().getRecordFiles(mContact.getVisitorID(), mContact.contactPassword);
    }

    @Override
    protected void initView() {
        text_title = (TextView) findViewById(R.id.text_title);
        text_state = (TextView) findViewById(R.id.text_state);
        text_position = (TextView) findViewById(R.id.text_position);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new FileAdapter());
        text_title.setText(mContact.contactName);
    }

    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannomex.ACK_RET_GET_PLAYBACK_FILES");
        filter.addAction("com.lannomex.RET_GET_PLAYBACK_FILES");
        filter.addAction("com.lannomex.PLAYBACK_CHANGE_STATE");
        filter.addAction("com.lannomex.PLAYBACK_CHANGE_SEEK");
        registerReceiver(mReceiver, filter);
        isRegFilter = true;
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A result of 9999 means a wrong device password and 9996 means no permission; on 9998
            // the same request is sent again. Any other value is ignored.
            if (intent.getAction().equals("com.lannomex.ACK_RET_GET_PLAYBACK_FILES")) {
                int result = intent.getIntExtra("result", -1);
                if (result == 9999) {
                    T.showShort(mContext, R.string.error_device_pwd);
                } else if (result == 9998) {
                    P2PHandler.getInstance().getRecordFiles(mContact.getVisitorID(), mContact.contactPassword);
                } else if (result == 9996) {
                    T.showShort(mContext, R.string.no_permission);
                }
            } else if (intent.getAction().equals("com.lannomex.RET_GET_PLAYBACK_FILES")) {
                // Replaces the whole list and redraws it. The "no recordings" label is set only
                // when the list comes back empty.
                files = intent.getStringArrayExtra("recordList");
                recyclerView.getAdapter().notifyDataSetChanged();
                if (files.length == 0) {
                    text_state.setText(R.string.no_recordings);
                }
            } else if (intent.getAction().equals("com.lannomex.PLAYBACK_CHANGE_STATE")) {
                int state = intent.getIntExtra("state", 0);
                // Only state 1 counts as playing; a missing extra defaults to 0, which means
                // stopped.
                isPlaying = state == 1;
                text_state.setText(isPlaying ? R.string.playback_playing : R.string.playback_stopped);
            } else if (intent.getAction().equals("com.lannomex.PLAYBACK_CHANGE_SEEK")) {
                // Shown as current/max in seconds, for example 12/60s; missing extras show as 0.
                text_position.setText(intent.getIntExtra("current", 0) + "/" + intent.getIntExtra("max", 0) + "s");
            }
        }
    };

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a playback this screen saw as running is stopped on the device.
        if (isPlaying) {
            P2PHandler.getInstance().playbackStop();
        }
        // The flag stops a second unregister, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(mReceiver);
        }
    }

    class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {
        @Override
        public int getItemCount() {
            return files.length;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.text_name.setText(files[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the device to play the file at this row's bound position, using the
                    // contact's visitor ID and password.
                    P2PHandler.getInstance().playbackStart(mContact.getVisitorID(), mContact.contactPassword, files[position]);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_playback, parent, false);
            return new ViewHolder(v);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView text_name;

            public ViewHolder(View itemView) {
                super(itemView);
                text_name = (TextView) itemView.findViewById(R.id.text_name);
            }
        }
    }
}
