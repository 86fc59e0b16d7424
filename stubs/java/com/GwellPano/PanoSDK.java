/*
 * Stand-in for the panorama renderer SDK (no native renderer is available). Given a listener it
 * reports the SDK ready and then the preview ready (on the main thread); each stream frame
 * MediaPlayer renders in panorama mode goes to the player's placeholder view and is reported
 * with onFrameIsReady (on the render thread); saved pictures are reported with onPictureSaved.
 */
package com.GwellPano;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import com.p2p.core.pano.Decoder;
import com.p2p.core.pano.PanoPlayerListner;

public class PanoSDK {
    private static volatile PanoPlayerListner listener;
    private static SurfaceTexture preview;
    static volatile PanoPlayer player;

    public static void setPanoListener(final PanoPlayerListner l) {
        listener = l;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == l) {
                l.onSDKIsReady();
                l.onPreviewIsReady();
            }
        });
    }

    public static synchronized SurfaceTexture getPreviewTexture() {
        if (preview == null) {
            preview = new SurfaceTexture(0);
        }
        return preview;
    }

    public static synchronized void stopPreview() {
        listener = null;
        if (preview != null) {
            preview.release();
            preview = null;
        }
    }

    /** A stream frame for the renderer. */
    public static void onFrame(Bitmap frame) {
        PanoPlayer p = player;
        if (p != null) {
            p.show(frame);
        }
        Decoder.getInstance().onFrame();
        PanoPlayerListner l = listener;
        if (l != null) {
            l.onFrameIsReady();
        }
    }

    /** A picture was written: told on the main thread. */
    public static void pictureSaved(final int point, final String path) {
        final PanoPlayerListner l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onPictureSaved(point, path));
        }
    }
}
