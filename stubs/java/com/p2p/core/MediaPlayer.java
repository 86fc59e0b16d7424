/*
 * Stand-in for the camera SDK's media player (no native decoder is available). Once started it
 * renders the simulated camera's stream: frames of the call's size showing the device id and the
 * time, drawn into the P2PView (or the panorama renderer), with their PTS to the IVideoPTS
 * listener. Screenshots are JPEG files of the current frame; a recording is the frames' JPEGs
 * written one after another into the given file.
 */
package com.p2p.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.GwellPano.PanoSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaPlayer {

    public interface ICapture {
        /** 1: the screenshot was written, 0: it failed. */
        void vCaptureResult(int result);
    }

    public interface IVideoPTS {
        void vVideoPTS(long pts);
    }

    private static final MediaPlayer INSTANCE = new MediaPlayer();

    volatile P2PView view;
    private ICapture captureListener;
    private IVideoPTS ptsListener;
    private volatile boolean panorama;
    private volatile Thread renderer;
    private volatile Bitmap frame;
    private String avFilePath;
    private OutputStream recorder;

    public static MediaPlayer getInstance() {
        return INSTANCE;
    }

    /** Prepares the decoder; the stand-in has nothing to prepare. */
    public static void nativeInit(MediaPlayer player) {
    }

    /** Marks that stream data has arrived (the stand-in keeps no statistics). */
    public static void sendPostMessage() {
    }

    public void setCaptureListener(ICapture listener) {
        captureListener = listener;
    }

    public void setVideoPTSListener(IVideoPTS listener) {
        ptsListener = listener;
    }

    public void setDisplay(P2PView display) throws IOException {
        view = display;
    }

    /** Mutes the microphone; the stand-in has no sound either way. */
    public void _SetMute(boolean isMute) throws IOException {
    }

    public void _setPanorama(boolean isPanorama) throws IOException {
        panorama = isPanorama;
    }

    /** Starts rendering the current call's stream at the given frame rate. */
    public synchronized void start(final int frameRate) {
        stop();
        Thread t = new Thread("MediaPlayer") {
            @Override
            public void run() {
                long pts = 0;
                while (renderer == this && P2PHandler.getInstance().session != null) {
                    renderFrame(pts);
                    pts += 1000 / frameRate;
                    try {
                        Thread.sleep(1000 / frameRate);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        renderer = t;
        t.start();
    }

    /** Stops rendering (the call ended). */
    public synchronized void stop() {
        Thread t = renderer;
        renderer = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private void renderFrame(long pts) {
        P2PHandler.Session s = P2PHandler.getInstance().session;
        if (s == null) {
            return;
        }
        Bitmap b = Bitmap.createBitmap(s.width, s.height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(40, 60, 90));
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        String text = s.camera.id + "  " + new java.util.Date();
        p.setTextSize(s.height / 10f);
        // fitted to 9/10 of the frame's width
        if (p.measureText(text) > s.width * 0.9f) {
            p.setTextSize(p.getTextSize() * s.width * 0.9f / p.measureText(text));
        }
        c.drawText(text, s.width / 20f, s.height / 2f, p);
        frame = b;
        if (panorama) {
            PanoSDK.onFrame(b);
        } else if (view != null) {
            view.showFrame(b);
        }
        if (ptsListener != null) {
            ptsListener.vVideoPTS(pts);
        }
        synchronized (this) {
            if (recorder != null) {
                try {
                    recorder.write(jpeg(b));
                } catch (IOException e) {
                    stopRecoder();
                }
            }
        }
        P2PHandler.getInstance().onFrame(b, pts);
    }

    static byte[] jpeg(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /** Writes the current frame to path as a JPEG; false when there is no frame or no file. */
    boolean capture(String path) {
        Bitmap b = frame;
        if (b == null) {
            return false;
        }
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(jpeg(b));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Screenshot to <external storage>/screenshot/<device id>_<millis>.jpg, result to ICapture. */
    public void _CaptureScreen() throws IOException {
        P2PHandler.Session s = P2PHandler.getInstance().session;
        String id = s == null ? "0" : s.contactId;
        boolean ok = capture(Environment.getExternalStorageDirectory() + "/screenshot/" + id + "_"
                + System.currentTimeMillis() + ".jpg");
        if (captureListener != null) {
            captureListener.vCaptureResult(ok ? 1 : 0);
        }
    }

    public void setAVFilePath(String path) {
        avFilePath = path;
    }

    /** Starts recording into the AV file path: 1 started, 0 failed. */
    public synchronized int startRecoder() {
        if (avFilePath == null || P2PHandler.getInstance().session == null) {
            return 0;
        }
        try {
            File f = new File(avFilePath);
            f.getParentFile().mkdirs();
            recorder = new FileOutputStream(f);
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    /** Ends the recording: 1 when one was written, 0 when none was running. */
    public synchronized int stopRecoder() {
        if (recorder == null) {
            return 0;
        }
        try {
            recorder.close();
        } catch (IOException e) {
            return 0;
        } finally {
            recorder = null;
        }
        return 1;
    }

    /** Pan/tilt command to the camera in the call: 0 right, 1 left, 2 up, 3 down. */
    public void native_p2p_control(int direction) {
        P2PHandler.getInstance().turn(direction);
    }
}
