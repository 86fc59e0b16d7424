/*
 * Base activity for live-view screens. It shows over the lock screen, keeps the screen on, listens
 * for the P2P broadcasts and creates a PInterface. Those broadcasts are reduced to three event
 * codes passed to the subclass's onP2PStateChange, and video timestamps are passed to onVideoPTS.
 * The session ends through PInterface.reject on pause or screen-off, and the receiver is
 * unregistered on destroy.
 */
package com.lannomex.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PHandler;

public abstract class SuperMonitorActivity extends FragmentActivity implements MediaPlayer.IVideoPTS {
    private boolean isRegP2PFilter = false;

    /**
     * Activity-local event codes; these differ from P2PConnect's states, where READY is 2 and not
     * 1.
     */
    protected static final int P2P_STATE_REJECT = 0;
    protected static final int P2P_STATE_READY = 1;
    protected static final int P2P_STATE_ACCEPT = 2;

    protected PInterface mPInterface;
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Window win = this.getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // The receiver is registered before mPInterface is assigned. This works because onReceive
        // runs on the main thread only after onCreate returns.
        regP2PFilter();
        MediaPlayer.getInstance().setVideoPTSListener(this);
        mPInterface = new PInterface(this);
    }

    private void regP2PFilter() {
        IntentFilter filter = new IntentFilter();
		/*core*/
        filter.addAction("com.p2p.core.P2P_WINDOW_READY_TO_START");

        filter.addAction("com.lannomex.P2P_REJECT");
        filter.addAction(Intent.ACTION_SCREEN_OFF); // 屏幕锁屏事件

        filter.addAction("com.lannomex.P2P_ACCEPT");
        filter.addAction("com.lannomex.P2P_READY");
        filter.addAction("com.lannomex.ACK_RET_CHECK_PASSWORD");

        // On Android 13 and later the receiver is not exported, so it takes broadcasts from this
        // app and the system only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mP2PReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mP2PReceiver, filter);
        }
        isRegP2PFilter = true;
    }

    private void unRegP2PFilter() {
        // The flag keeps a second call from unregistering again, which would throw
        // IllegalArgumentException.
        if (isRegP2PFilter) {
            isRegP2PFilter = false;
            this.unregisterReceiver(mP2PReceiver);
        }
    }


    BroadcastReceiver mP2PReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.lannomex.P2P_REJECT")) {

                String msg = intent.getStringExtra("reason");
                // -1 is used when the broadcast carries no code.
                int reason_code = intent.getIntExtra("code", -1);
                onP2PStateChange(P2P_STATE_REJECT, msg, reason_code);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) { // 息屏直接结束会话
                // Screen-off is reported as a reject with code 9, the code P2PListener maps to the
                // hung-up text, with an empty message.
                onP2PStateChange(P2P_STATE_REJECT, "", 9);
                mPInterface.reject();
            } else if (intent.getAction().equals("com.lannomex.P2P_ACCEPT")) {
                // Audio playback is opened before the subclass hears about the accept.
                P2PHandler.getInstance().openAudioAndStartPlaying(1);
                onP2PStateChange(P2P_STATE_ACCEPT, "", 0);
            } else if (intent.getAction().equals("com.lannomex.P2P_READY")) {
                onP2PStateChange(P2P_STATE_READY, "", 0);
            } else if (intent.getAction().equals("com.p2p.core.P2P_WINDOW_READY_TO_START")) {
                // The core's window-ready broadcast is what starts the decoder on the current
                // view.
                mPInterface.readyToStart();
            }
        }
    };


    @Override
    public void onPause() {
        super.onPause();
        // Every pause ends the session; nothing here restarts it on resume.
        mPInterface.reject();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegP2PFilter();
    }

    @Override
    public void vVideoPTS(long pts) {
        onVideoPTS(pts);
    }

    protected abstract void onVideoPTS(long pts);

    protected abstract void onP2PStateChange(int event, String msg, int code);
}
