/*
 * Implements the native P2P library's callback interface and forwards each event where the app
 * expects it. Call, reject, accept, ready and alarm events go to the static handlers in
 * P2PConnect. Video-mask, playback state, playback position and viewer-count events become app
 * broadcasts. The frame size goes to the panorama Decoder. Reject codes are turned into localized
 * text here, so P2PConnect and its receivers get a readable reason alongside the raw code.
 */
package com.lannomex.p2p;

import android.content.Intent;
import android.util.Log;

import com.p2p.core.P2PInterface.IP2P;
import com.p2p.core.pano.Decoder;
import com.lannomex.R;
import com.lannomex.global.App;

public class P2PListener implements IP2P {

    @Override
    public void vCalling(boolean isOutCall, String threeNumber, int type) {
        // Only outgoing calls are forwarded; incoming call notices go no further, and threeNumber
        // is not passed on.
        if (isOutCall) {
            P2PConnect.vCalling(true, type);
        }
    }

    @Override
    public void vReject(String deviceId, int reason_code, int exCode1, int exCode2) {
        // A code outside 0 to 14 leaves the reason empty but is still forwarded with its raw code,
        // so receivers can still branch on the number.
        String reason = "";
        switch (reason_code) {
            case 0:
                reason = App.application.getResources().getString(R.string.pw_incrrect);
                break;
            case 1:
                reason = App.application.getResources().getString(R.string.busy);
                break;
            case 2:
                reason = App.application.getResources().getString(R.string.none);
                break;
            case 3:
                reason = App.application.getResources().getString(R.string.id_disabled);
                break;
            case 4:
                reason = App.application.getResources().getString(R.string.id_overdate);
                break;
            case 5:
                reason = App.application.getResources().getString(R.string.id_inactived);
                break;
            case 6:
                reason = App.application.getResources().getString(R.string.other_offline);
                break;
            case 7:
                reason = App.application.getResources().getString(R.string.powerdown);
                break;
            case 8:
                reason = App.application.getResources().getString(R.string.nohelper);
                break;
            case 9:
                reason = App.application.getResources().getString(R.string.hungup);
                break;
            case 10:
                reason = App.application.getResources().getString(R.string.timeout);
                break;
            case 11:
                reason = App.application.getResources().getString(R.string.no_body);
                break;
            case 12:
                reason = App.application.getResources().getString(R.string.internal_error);
                break;
            case 13:
                reason = App.application.getResources().getString(R.string.conn_fail);
                break;
            case 14:
                reason = App.application.getResources().getString(R.string.not_support);
                break;
        }

        // exCode1 and exCode2 are not passed on; only the text and the main code are.
        P2PConnect.vReject(reason, reason_code);
    }

    @Override
    public void vAccept(int type, int state) {
        P2PConnect.vAccept(type, state);
    }

    @Override
    public void vConnectReady() {
        P2PConnect.vConnectReady();
    }


    @Override
    public void vRecvAudioVideoData(byte[] AudioBuffer, int AudioLen, int AudioFrames, long AudioPTS,
                                    byte[] VideoBuffer, int VideoLen, long VideoPTS) {
    }

    @Override
    public void vAllarming(String srcID, int alarmType, boolean isSupportExternAlarm, int iGroup, int iItem, boolean isSurpportDelete) {
        // srcID is parsed as a decimal int, so a non-numeric id throws NumberFormatException out
        // of this callback. isSurpportDelete is not forwarded.
        P2PConnect.vAllarming(Integer.parseInt(srcID), alarmType, isSupportExternAlarm, iGroup, iItem);
    }

    @Override
    public void vAllarmingWitghTime(String srcId, int type, int option, int iGroup, int iItem, int imagecounts, String imagePath, String alarmCapDir, String VideoPath, String sensorName, int deviceType) {
        // Timed alarms take the same path with isSupport fixed to true, so group and item are kept
        // for types 1 and 6. The image, video, sensor and device-type arguments are not passed on.
        P2PConnect.vAllarming(Integer.parseInt(srcId), type, true, iGroup, iItem);
    }

    @Override
    public void vChangeVideoMask(int videoMask) {
        Intent i = new Intent("com.lannomex.P2P_CHANGE_IMAGE_TRANSFER");
        // The mask value travels under the "state" extra.
        i.putExtra("state", videoMask);
        App.application.sendBroadcast(i);
    }

    @Override
    public void vGXNotifyFlag(int flag) {
    }

    @Override
    public void vRetPlayBackStatus(int status) {

        // Receivers read the playback status from the "state" extra.
        Intent i = new Intent("com.lannomex.PLAYBACK_CHANGE_STATE");
        i.putExtra("state", status);
        App.application.sendBroadcast(i);
    }

    @Override
    public void vRetPlayBackPos(int max, int current) {
        Intent i = new Intent();
        // Both the total and the current position are sent, so receivers can place a seek bar
        // without more state.
        i.setAction("com.lannomex.PLAYBACK_CHANGE_SEEK");
        i.putExtra("max", max);
        i.putExtra("current", current);
        App.application.sendBroadcast(i);
    }

    @Override
    public void vRetRTSPNotify(int arg2, String msg) {
    }

    @Override
    public void vRetPlayNumber(int number, int[] id) {
        Log.e("P2PListener", "vRetPlayNumber:" + number);
        Intent i = new Intent();
        // Only the count is broadcast; the id array is not included.
        i.setAction("com.lannomex.P2P_MONITOR_NUMBER_CHANGE");
        i.putExtra("number", number);
        App.application.sendBroadcast(i);
    }

    /**
     * 画面大小回调
     */
    @Override
    public void vRetPlaySize(int iWidth, int iHeight) {
        Log.e("P2PListener", "vRetPlaySize:" + iWidth + "-" + iHeight);
        // Passes the frame size to the shared panorama Decoder so it matches the incoming video.
        Decoder.getInstance().setWidthHeight(iWidth, iHeight);
    }

    @Override
    public void vRetPostFromeNative(int phase, int videoPTS, int audioPTS, int size, String config) {
    }

    @Override
    public void vRetNewSystemMessage(int type, int length) {
    }

    @Override
    public void vRetUserData(byte cmd, byte source, int[] data) {
    }
}
