/*
 * Stand-in for the camera SDK's panorama decoder callback (no native SDK is available).
 */
package com.p2p.core.pano;

public interface PanoImp {
    void onFirstFrameAvilable();
}
