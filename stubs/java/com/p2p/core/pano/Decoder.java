/*
 * Stand-in for the camera SDK's panorama decoder (no native decoder is available): it keeps the
 * preview surface and tells its PanoImp of the first frame.
 */
package com.p2p.core.pano;

import android.view.Surface;

public class Decoder {
    private static final Decoder INSTANCE = new Decoder();
    private PanoImp panoImp;
    private Surface surface;
    private boolean gotFrame;

    public static Decoder getInstance() {
        return INSTANCE;
    }

    public void setPanoImp(PanoImp imp) {
        panoImp = imp;
    }

    public synchronized void setSurface(Surface s) {
        surface = s;
        gotFrame = false;
    }

    /** The stream size; frames arrive as bitmaps of their own size, so nothing is kept. */
    public void setWidthHeight(int w, int h) {
    }

    /** A decoded frame reached the surface. */
    public void onFrame() {
        PanoImp imp;
        synchronized (this) {
            if (gotFrame || surface == null) {
                return;
            }
            gotFrame = true;
            imp = panoImp;
        }
        if (imp != null) {
            imp.onFirstFrameAvilable();
        }
    }

    public synchronized void release() {
        if (surface != null) {
            surface.release();
        }
        surface = null;
    }
}
