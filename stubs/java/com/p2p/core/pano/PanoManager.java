/*
 * Stand-in for the panorama renderer's controller (no native renderer is available): it keeps
 * the show mode, orientation, auto (gyroscope) mode and cut shape that the placeholder view shows.
 */
package com.p2p.core.pano;

public class PanoManager {
    private static final PanoManager INSTANCE = new PanoManager();
    volatile String showMode = "PM_NAVSPHERE";
    volatile int orientation;
    volatile boolean auto;
    volatile float cut = 1.0f;

    public static PanoManager getInstance() {
        return INSTANCE;
    }

    public void setShowMode(String mode) {
        showMode = mode;
    }

    public String getShowMode() {
        return showMode;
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
