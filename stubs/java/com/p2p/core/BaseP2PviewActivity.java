/*
 * Stand-in for the camera SDK's video screen base (no native SDK is available): the hooks the
 * SDK calls on a video screen, the stream start (starPlay) and the panorama screenshot
 * (captureScreenUnity).
 */
package com.p2p.core;

import android.app.Activity;
import android.os.Bundle;

import com.GwellPano.PanoSDK;

import java.io.IOException;

public abstract class BaseP2PviewActivity extends Activity implements MediaPlayer.IVideoPTS {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaPlayer.getInstance().setVideoPTSListener(this);
    }

    protected abstract void onGoBack();

    protected abstract void onGoFront();

    protected abstract void onExit();

    protected abstract int onPreFinshByLoginAnother();

    protected abstract void onCaptureScreenResult(boolean isSuccess, int point);

    protected abstract void onVideoPTS(long pts);

    public abstract int getActivityInfo_2();

    protected void onAvBytesPerSec(int bytesPerSec) {
    }

    /** The user pressed home while this screen showed. */
    public void onHomePressed() {
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        onHomePressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onGoFront();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onGoBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onExit();
    }

    @Override
    public void vVideoPTS(long pts) {
        onVideoPTS(pts);
    }

    /** Starts showing the accepted call's stream in the panorama renderer. */
    public void starPlay() {
        MediaPlayer player = MediaPlayer.getInstance();
        MediaPlayer.nativeInit(player);
        try {
            player._setPanorama(true);
        } catch (IOException e) {
            return;
        }
        player.start(15);
    }

    /** Writes the current frame to path; the renderer's listener gets onPictureSaved(point, path). */
    public void captureScreenUnity(final int point, final String path) {
        new Thread(() -> {
            if (MediaPlayer.getInstance().capture(path)) {
                PanoSDK.pictureSaved(point, path);
            }
        }).start();
    }
}
