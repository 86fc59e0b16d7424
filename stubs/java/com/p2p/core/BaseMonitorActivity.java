/*
 * Stand-in for the camera SDK's live view base (no native SDK is available): the screen's
 * P2PView (pView), its gestures, the stream start when the view is ready, mute and screenshots.
 */
package com.p2p.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import java.io.IOException;

public abstract class BaseMonitorActivity extends BaseP2PviewActivity {
    protected P2PView pView;

    private final BroadcastReceiver readyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MediaPlayer player = MediaPlayer.getInstance();
            MediaPlayer.nativeInit(player);
            try {
                player.setDisplay(pView);
                player._setPanorama(false);
            } catch (IOException e) {
                return;
            }
            player.start(15);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter f = new IntentFilter("com.p2p.core.P2P_WINDOW_READY_TO_START");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(readyReceiver, f, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(readyReceiver, f);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(readyReceiver);
        MediaPlayer.getInstance().stop();
        super.onDestroy();
    }

    /** Wires pView: the stream's display, a tap to onP2PViewSingleTap, a double tap to onP2PViewFilling. */
    protected void initP2PView(int type, int scale) {
        P2PView.type = type;
        P2PView.scale = scale;
        pView.setCallBack();
        pView.setGestureDetector(new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onP2PViewSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onP2PViewFilling();
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        }, null, true));
    }

    protected abstract void onP2PViewSingleTap();

    protected abstract void onP2PViewFilling();

    /** Half screen: the video 16:9 at the top; else it fills its place. */
    public void setHalfScreen(boolean isHalfScreen) {
        if (isHalfScreen) {
            pView.halfScreen();
        } else {
            pView.fullScreen();
        }
    }

    public void setMute(boolean isMute) {
        try {
            MediaPlayer.getInstance()._SetMute(isMute);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Screenshot of the stream (see MediaPlayer._CaptureScreen); the result to onCaptureScreenResult. */
    public void captureScreen(final int point) {
        MediaPlayer.getInstance().setCaptureListener(result -> runOnUiThread(() -> onCaptureScreenResult(result == 1, point)));
        try {
            MediaPlayer.getInstance()._CaptureScreen();
        } catch (IOException e) {
            onCaptureScreenResult(false, point);
        }
    }

    @Override
    protected int onPreFinshByLoginAnother() {
        return 0;
    }
}
