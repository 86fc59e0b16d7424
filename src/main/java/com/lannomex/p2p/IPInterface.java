package com.lannomex.p2p;

import com.p2p.core.P2PView;

/**
 * What a live view does with the P2P SDK (PInterface implements it).
 */
public interface IPInterface {
    P2PView resetP2PView();

    void setMute(boolean isMute);

    boolean startRecord(String folderName);

    void stopRecord();

    void readyToStart();

    void initP2PViewSizeOnReady(int width, int height, boolean isPanorama);

    void call(int viewMode, int subType);

    void reject();

    void captureScreen();

    void setSubType(int subType);

    boolean isPanorama(int subType);

    void setAutoSlide(boolean isAuto);

    void setShapeType(int subType, int mode);
}
