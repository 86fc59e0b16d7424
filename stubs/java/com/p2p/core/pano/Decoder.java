/*
 * Stand-in for the camera SDK's panorama decoder (no native decoder is available): it keeps the
 * stream size and the preview surface, and tells its PanoImp of the first frame.
 */
package com.p2p.core.pano;

import android.view.Surface;

public class Decoder {
    private static final Decoder INSTANCE = new Decoder();
    private PanoImp panoImp;
    private Surface surface;
    private int width;
    private int height;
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

    public synchronized void setWidthHeight(int w, int h) {
        width = w;
        height = h;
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
