/*
 * Stand-in for the camera P2P SDK (no native SDK is available): the two callback interfaces the
 * SDK calls back through. P2PHandler.p2pInit receives one of each; every answer of a simulated
 * camera arrives through them, on the SDK's worker thread.
 */
package com.p2p.core;

public interface P2PInterface {

    /** Call and stream events. */
    interface IP2P {
        void vCalling(boolean isOutCall, String threeNumber, int type);

        /** reason_code: 0 wrong password, 1 busy, ... 6 device offline ... 9 hung up, 10 timeout. */
        void vReject(String deviceId, int reason_code, int exCode1, int exCode2);

        void vAccept(int type, int state);

        void vConnectReady();

        void vRecvAudioVideoData(byte[] AudioBuffer, int AudioLen, int AudioFrames, long AudioPTS,
                                 byte[] VideoBuffer, int VideoLen, long VideoPTS);

        void vAllarming(String srcID, int alarmType, boolean isSupportExternAlarm, int iGroup, int iItem, boolean isSurpportDelete);

        void vAllarmingWitghTime(String srcId, int type, int option, int iGroup, int iItem, int imagecounts, String imagePath, String alarmCapDir, String VideoPath, String sensorName, int deviceType);

        void vChangeVideoMask(int videoMask);

        void vGXNotifyFlag(int flag);

        void vRetPlayBackStatus(int status);

        void vRetPlayBackPos(int max, int current);

        void vRetRTSPNotify(int arg2, String msg);

        void vRetPlayNumber(int number, int[] id);

        void vRetPlaySize(int iWidth, int iHeight);

        void vRetPostFromeNative(int phase, int videoPTS, int audioPTS, int size, String config);

        void vRetNewSystemMessage(int type, int length);

        void vRetUserData(byte cmd, byte source, int[] data);
    }

    /**
     * Device settings answers. contactId is the device id as the app addressed it (its id or its
     * IP flag). "ACK" calls report whether the command reached the device: result 9997 done,
     * 9998 network error (resend), 9999 wrong password, 9996 no permission. The other calls carry
     * the device's answer.
     */
    interface ISetting {
        void ACK_vRetCheckPassword(String contactId, int result);

        void ACK_vRetGetNpcSettings(String contactId, int result);

        /** state: 1 armed, 0 disarmed. */
        void vRetGetRemoteDefenceResult(String contactId, int state);

        /** type: 1 image flipped, 0 normal. */
        void vRetGetImageReverseResult(String contactId, int type);

        /** type: 1 wired/Wi-Fi connected, 0 disconnected. */
        void vRetGetNetTypeResult(String contactId, int type);

        void ACK_vRetSetAlarmPresetMotorPos(String contactId, int result);

        void ACK_vRetGetFocusZoom(String contactId, int result);

        void vRetGetFocusZoom(String contactId, int value);

        void vRetSetFocusZoom(String contactId, int value);

        void ACK_vRetGetInfraredLamp(String contactId, int result);

        /** state: 1 on, 0 off. */
        void vRetGetInfraredLamp(String contactId, int state);

        void ACK_vRetSetInfraredLamp(String contactId, int result);

        void vRetSetInfraredLamp(String contactId, int state);

        void ACK_vRetGetDeviceVersion(String contactId, int result);

        void vRetGetDeviceVersion(String contactId, int result, String cur_version, int iUbootVersion, int iKernelVersion, int iRootfsVersion);

        void ACK_vRetSetWifi(String contactId, int result);

        /** result 0: the device took the Wi-Fi; 20: the Wi-Fi password has a wrong format. */
        void vRetSetWifi(String contactId, int result);

        void ACK_vRetGetWifiList(String contactId, int result);

        void vRetGetWifiList(String contactId, int iCurrentId, int iCount, int[] iType, int[] iStrength, String[] names);

        void ACK_vRetSetDevicePassword(String contactId, int result);

        void ACK_vRetGetRecordFiles(String contactId, int result);

        /** names: the recordings on the device's storage, newest first. */
        void vRetGetRecordFiles(String contactId, String[] names);

        /** status: 1 online, 0 offline; types: the device sub type. */
        void vRetGetFriendStatus(int count, String[] contactIds, int[] status, int[] types);

        // Device sub-settings. Their values come with getNpcSettings and after each set.

        void ACK_vRetGetDeviceTime(String contactId, int result);

        /** time: the device's clock, "yyyy-MM-dd HH:mm". */
        void vRetGetDeviceTimeResult(String contactId, String time);

        void ACK_vRetSetDeviceTime(String contactId, int result);

        /** type: 0 PAL, 1 NTSC. */
        void vRetGetVideoFormatResult(String contactId, int type);

        void ACK_vRetSetVideoFormat(String contactId, int result);

        /** type: 0 manual, 1 on alarm, 2 by timer. */
        void vRetGetRecordTypeResult(String contactId, int type);

        void ACK_vRetSetRecordType(String contactId, int result);

        /** state: 1 on, 0 off. */
        void vRetGetMotionResult(String contactId, int state);

        void ACK_vRetSetMotion(String contactId, int result);

        /** state: 1 on, 0 off. */
        void vRetGetBuzzerResult(String contactId, int state);

        void ACK_vRetSetBuzzer(String contactId, int result);

        /** email: where the device sends its alarms, "" for none. */
        void vRetGetAlarmEmailResult(String contactId, String email);

        void ACK_vRetSetAlarmEmail(String contactId, int result);

        void ACK_vRetGetDefenceArea(String contactId, int result);

        /** counts: the sensors paired in each of the 8 defence-area groups. */
        void vRetGetDefenceAreaResult(String contactId, int[] counts);

        void ACK_vRetSetDefenceArea(String contactId, int result);

        void ACK_vRetCheckDeviceUpdate(String contactId, int result);

        /** result 1: upg_version is newer than cur_version; 0: up to date. */
        void vRetCheckDeviceUpdate(String contactId, int result, String cur_version, String upg_version);

        void ACK_vRetDoDeviceUpdate(String contactId, int result);

        /** result 1: downloading, value the percentage; 0: done, the device runs the new firmware. */
        void vRetDoDeviceUpdate(String contactId, int result, int value);

        void ACK_vRetCancelDeviceUpdate(String contactId, int result);

        /** result 0: the update was stopped. */
        void vRetCancelDeviceUpdate(String contactId, int result);

        /** The device cannot update its firmware. */
        void vRetDeviceNotSupport(String contactId);
    }
}
