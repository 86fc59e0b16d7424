/*
 * Implements the P2P SDK's ISetting callbacks by turning each into a broadcast through
 * App.application. The device's contact ID goes in the "contactId" extra and the callback's values
 * in further extras. Callbacks with one int value go through send, while those carrying strings or
 * arrays build their Intent inline. Every ACK_ callback passes its code under "result"; the vRet
 * callbacks carry the device's reply values under keys such as state, type, value or result.
 * vRetGetFriendStatus alone also changes app state, updating FList and SubTypeHelper before
 * broadcasting.
 */
package com.lannomex.p2p;

import android.content.Intent;

import com.p2p.core.P2PInterface.ISetting;
import com.lannomex.db.Contact;
import com.lannomex.db.SubTypeHelper;
import com.lannomex.global.App;

/**
 * Device answers from the P2P SDK, rebroadcast as the app-local intents the screens listen for.
 * ACK results: 9997 done, 9998 network error (resend), 9999 wrong password, 9996 no permission.
 */
public class SettingListener implements ISetting {

    /**
     * Builds a broadcast with the contact ID and one int extra stored under the given key; each
     * simple callback below differs only in its action and key.
     */
    private static void send(String action, String contactId, String key, int value) {
        Intent i = new Intent(action);
        i.putExtra("contactId", contactId);
        i.putExtra(key, value);
        App.application.sendBroadcast(i);
    }

    @Override
    public void ACK_vRetCheckPassword(String contactId, int result) {
        // Receivers read the code from "result", e.g. 9999 when the password was wrong.
        send("com.lannomex.ACK_RET_CHECK_PASSWORD", contactId, "result", result);
    }

    @Override
    public void ACK_vRetGetNpcSettings(String contactId, int result) {
        // This action begins with SACK_ rather than ACK_, and receivers have to register this
        // exact string.
        send("com.lannomex.SACK_RET_GET_NPC_SETTINGS", contactId, "result", result);
    }

    @Override
    public void vRetGetRemoteDefenceResult(String contactId, int state) {
        // The defence state goes under "state", while the image and net type answers below use
        // "type".
        send("com.lannomex.RET_GET_REMOTE_DEFENCE", contactId, "state", state);
    }

    @Override
    public void vRetGetImageReverseResult(String contactId, int type) {
        send("com.lannomex.RET_GET_IMAGE_REVERSE", contactId, "type", type);
    }

    @Override
    public void vRetGetNetTypeResult(String contactId, int type) {
        send("com.lannomex.RET_GET_NET_TYPE", contactId, "type", type);
    }

    @Override
    public void ACK_vRetSetAlarmPresetMotorPos(String contactId, int result) {
        send("com.lannomex.ACK_RET_SET_ALARM_PRESET", contactId, "result", result);
    }

    @Override
    public void ACK_vRetGetFocusZoom(String contactId, int result) {
        // The acknowledgement of the focus/zoom query; its value comes separately through
        // vRetGetFocusZoom.
        send("com.lannomex.ACK_RET_GET_FOCUS_ZOOM_POSITION", contactId, "result", result);
    }

    @Override
    public void vRetGetFocusZoom(String contactId, int value) {
        // Both the get and set focus/zoom answers put their number under "value".
        send("com.lannomex.RET_GET_FOCUS_ZOOM_POSITION", contactId, "value", value);
    }

    @Override
    public void vRetSetFocusZoom(String contactId, int value) {
        send("com.lannomex.RET_SET_FOCUS_ZOOM_POSITION", contactId, "value", value);
    }

    @Override
    public void ACK_vRetGetInfraredLamp(String contactId, int result) {
        send("com.lannomex.ACK_RET_GET_INFRARED_LAMP", contactId, "result", result);
    }

    @Override
    public void vRetGetInfraredLamp(String contactId, int state) {
        // The lamp state goes under "result" rather than "state", in both the get and the set
        // answer.
        send("com.lannomex.RET_GET_INFRARED_LAMP", contactId, "result", state);
    }

    @Override
    public void ACK_vRetSetInfraredLamp(String contactId, int result) {
        send("com.lannomex.ACK_RET_SET_INFRARED_LAMP", contactId, "result", result);
    }

    @Override
    public void vRetSetInfraredLamp(String contactId, int state) {
        send("com.lannomex.RET_SET_INFRARED_LAMP", contactId, "result", state);
    }

    @Override
    public void ACK_vRetGetDeviceVersion(String contactId, int result) {
        // The version query is acknowledged under a DEVICE_INFO action, paired with
        // RET_GET_DEVICE_INFO below.
        send("com.lannomex.ACK_RET_GET_DEVICE_INFO", contactId, "result", result);
    }

    @Override
    public void vRetGetDeviceVersion(String contactId, int result, String cur_version, int iUbootVersion,
                                     int iKernelVersion, int iRootfsVersion) {
        // Carries the version string and three numeric component versions besides the result, so
        // it cannot use send.
        Intent i = new Intent("com.lannomex.RET_GET_DEVICE_INFO");
        i.putExtra("contactId", contactId);
        i.putExtra("result", result);
        i.putExtra("cur_version", cur_version);
        i.putExtra("iUbootVersion", iUbootVersion);
        i.putExtra("iKernelVersion", iKernelVersion);
        i.putExtra("iRootfsVersion", iRootfsVersion);
        App.application.sendBroadcast(i);
    }

    @Override
    public void ACK_vRetSetWifi(String contactId, int result) {
        send("com.lannomex.ACK_RET_SET_WIFI", contactId, "result", result);
    }

    @Override
    public void vRetSetWifi(String contactId, int result) {
        send("com.lannomex.RET_SET_WIFI", contactId, "result", result);
    }

    @Override
    public void ACK_vRetGetWifiList(String contactId, int result) {
        // The wifi list acknowledgement goes out as ACK_GET_SET_WIFI, not under an ACK_RET_ name.
        send("com.lannomex.ACK_GET_SET_WIFI", contactId, "result", result);
    }

    @Override
    public void vRetGetWifiList(String contactId, int iCurrentId, int iCount, int[] iType, int[] iStrength,
                                String[] names) {
        // The int and String arrays are stored as array extras, which receivers read with
        // getIntArrayExtra and getStringArrayExtra, with iCount and iCurrentId as plain ints.
        Intent i = new Intent("com.lannomex.RET_GET_WIFI");
        i.putExtra("contactId", contactId);
        i.putExtra("iCurrentId", iCurrentId);
        i.putExtra("iCount", iCount);
        i.putExtra("iType", iType);
        i.putExtra("iStrength", iStrength);
        i.putExtra("names", names);
        App.application.sendBroadcast(i);
    }

    @Override
    public void ACK_vRetSetDevicePassword(String contactId, int result) {
        send("com.lannomex.ACK_RET_SET_DEVICE_PASSWORD", contactId, "result", result);
    }

    @Override
    public void ACK_vRetGetRecordFiles(String contactId, int result) {
        send("com.lannomex.ACK_RET_GET_PLAYBACK_FILES", contactId, "result", result);
    }

    @Override
    public void vRetGetRecordFiles(String contactId, String[] names) {
        // Playback file names are broadcast as a String array.
        Intent i = new Intent("com.lannomex.RET_GET_PLAYBACK_FILES");
        i.putExtra("contactId", contactId);
        // The array goes under "recordList" instead of "names", the parameter's name.
        i.putExtra("recordList", names);
        App.application.sendBroadcast(i);
    }

    @Override
    public void ACK_vRetGetDeviceTime(String contactId, int result) {
        send("com.lannomex.ACK_RET_GET_TIME", contactId, "result", result);
    }

    @Override
    public void vRetGetDeviceTimeResult(String contactId, String time) {
        // The device time is passed on as the string the SDK gave, without parsing.
        Intent i = new Intent("com.lannomex.RET_GET_TIME");
        i.putExtra("contactId", contactId);
        i.putExtra("time", time);
        App.application.sendBroadcast(i);
    }

    @Override
    public void ACK_vRetSetDeviceTime(String contactId, int result) {
        send("com.lannomex.ACK_RET_SET_TIME", contactId, "result", result);
    }

    @Override
    public void vRetGetVideoFormatResult(String contactId, int type) {
        // Video format and record type answers both use the "type" key.
        send("com.lannomex.RET_GET_VIDEO_FORMAT", contactId, "type", type);
    }

    @Override
    public void ACK_vRetSetVideoFormat(String contactId, int result) {
        send("com.lannomex.ACK_RET_SET_VIDEO_FORMAT", contactId, "result", result);
    }

    @Override
    public void vRetGetRecordTypeResult(String contactId, int type) {
        send("com.lannomex.RET_GET_RECORD_TYPE", contactId, "type", type);
    }

    @Override
    public void ACK_vRetSetRecordType(String contactId, int result) {
        send("com.lannomex.ACK_RET_SET_RECORD_TYPE", contactId, "result", result);
    }

    @Override
    public void vRetGetMotionResult(String contactId, int state) {
        // Motion and buzzer answers both use the "state" key.
        send("com.lannomex.RET_GET_MOTION", contactId, "state", state);
    }

    @Override
    public void ACK_vRetSetMotion(String contactId, int result) {
        send("com.lannomex.ACK_RET_SET_MOTION", contactId, "result", result);
    }

    @Override
    public void vRetGetBuzzerResult(String contactId, int state) {
        send("com.lannomex.RET_GET_BUZZER", contactId, "state", state);
    }

    @Override
    public void ACK_vRetSetBuzzer(String contactId, int result) {
        send("com.lannomex.ACK_RET_SET_BUZZER", contactId, "result", result);
    }

    @Override
    public void vRetGetAlarmEmailResult(String contactId, String email) {
        // The alarm email is passed on as a string, so this one cannot use send.
        Intent i = new Intent("com.lannomex.RET_GET_ALARM_EMAIL");
        i.putExtra("contactId", contactId);
        i.putExtra("email", email);
        App.application.sendBroadcast(i);
    }

    @Override
    public void ACK_vRetSetAlarmEmail(String contactId, int result) {
        send("com.lannomex.ACK_RET_SET_ALARM_EMAIL", contactId, "result", result);
    }

    @Override
    public void ACK_vRetGetDefenceArea(String contactId, int result) {
        send("com.lannomex.ACK_RET_GET_DEFENCE_AREA", contactId, "result", result);
    }

    @Override
    public void vRetGetDefenceAreaResult(String contactId, int[] counts) {
        // The defence area counts go out as an int array under "counts".
        Intent i = new Intent("com.lannomex.RET_GET_DEFENCE_AREA");
        i.putExtra("contactId", contactId);
        i.putExtra("counts", counts);
        App.application.sendBroadcast(i);
    }

    @Override
    public void ACK_vRetSetDefenceArea(String contactId, int result) {
        send("com.lannomex.ACK_RET_SET_DEFENCE_AREA", contactId, "result", result);
    }

    @Override
    public void ACK_vRetCheckDeviceUpdate(String contactId, int result) {
        send("com.lannomex.ACK_RET_CHECK_DEVICE_UPDATE", contactId, "result", result);
    }

    @Override
    public void vRetCheckDeviceUpdate(String contactId, int result, String cur_version, String upg_version) {
        // Both the current and the available firmware version strings travel with the result code.
        Intent i = new Intent("com.lannomex.RET_CHECK_DEVICE_UPDATE");
        i.putExtra("contactId", contactId);
        i.putExtra("result", result);
        i.putExtra("cur_version", cur_version);
        i.putExtra("upg_version", upg_version);
        App.application.sendBroadcast(i);
    }

    @Override
    public void ACK_vRetDoDeviceUpdate(String contactId, int result) {
        send("com.lannomex.ACK_RET_DO_DEVICE_UPDATE", contactId, "result", result);
    }

    @Override
    public void vRetDoDeviceUpdate(String contactId, int result, int value) {
        // The update answer carries an extra int "value" alongside "result".
        Intent i = new Intent("com.lannomex.RET_DO_DEVICE_UPDATE");
        i.putExtra("contactId", contactId);
        i.putExtra("result", result);
        i.putExtra("value", value);
        App.application.sendBroadcast(i);
    }

    @Override
    public void ACK_vRetCancelDeviceUpdate(String contactId, int result) {
        send("com.lannomex.ACK_RET_CANCEL_DEVICE_UPDATE", contactId, "result", result);
    }

    @Override
    public void vRetCancelDeviceUpdate(String contactId, int result) {
        // The cancel answer reuses the "result" key, like the acknowledgements.
        send("com.lannomex.RET_CANCEL_DEVICE_UPDATE", contactId, "result", result);
    }

    @Override
    public void vRetDeviceNotSupport(String contactId) {
        // Only the contact ID is sent; the action alone tells receivers the device rejected the
        // command.
        Intent i = new Intent("com.lannomex.RET_DEVICE_NOT_SUPPORT");
        i.putExtra("contactId", contactId);
        App.application.sendBroadcast(i);
    }

    /**
     * Keeps each known device's online state and sub type before the screens hear of them.
     */
    @Override
    public void vRetGetFriendStatus(int count, String[] contactIds, int[] status, int[] types) {
        // Walks the first count entries of all three arrays, so each array must hold at least
        // count items or the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < count; i++) {
            Contact contact = FList.getInstance().isContact(contactIds[i]);
            if (contact != null) {
                // Only devices already in FList get their online state stored; unknown IDs skip
                // this step.
                contact.onLineState = status[i];
            }
            // The sub type is saved for every listed ID, known to FList or not.
            SubTypeHelper.getInstance().setSubType(App.application, contactIds[i], types[i]);
        }
        // Broadcast after the loop, so receivers that read FList see the new states; the whole
        // arrays are sent, including unknown devices.
        Intent i = new Intent("com.lannomex.GET_FRIENDS_STATE");
        i.putExtra("contacts", contactIds);
        i.putExtra("status", status);
        i.putExtra("types", types);
        App.application.sendBroadcast(i);
    }
}
