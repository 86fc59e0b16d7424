/*
 * Stand-in for the panorama renderer's listener (no native renderer is available).
 */
package com.p2p.core.pano;

public interface PanoPlayerListner {
    void onSDKIsReady();

    void onPreviewIsReady();

    /** point: the capture point the caller gave; path: the written picture. */
    void onPictureSaved(int point, String path);

    void onFrameIsReady();
}
