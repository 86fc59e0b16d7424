/*
 * Stand-in for the panorama renderer's controller (no native renderer is available): it keeps
 * the show mode, orientation, auto (gyroscope) mode and cut shape that the placeholder view shows.
 */
package com.p2p.core.pano;

public class PanoManager {
    private static final PanoManager INSTANCE = new PanoManager();
    private volatile String showMode = "PM_NAVSPHERE";
    private volatile int orientation;
    private volatile boolean auto;
    private volatile float cut = 1.0f;

    public static PanoManager getInstance() {
        return INSTANCE;
    }

    public void setShowMode(String mode) {
        showMode = mode;
    }

    /** What the placeholder view shows in place of the rendering. */
    public String describe() {
        return showMode + " " + orientation + "\u00b0" + (auto ? " auto" : "") + " cut " + cut;
    }

    public void changeOritation(int angle) {
        orientation = angle;
    }

    public void changeAuto(boolean isAuto) {
        auto = isAuto;
    }

    public void cutShape(float value) {
        cut = value;
    }
}
