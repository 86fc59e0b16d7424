/*
 * Sends one device password change to the server on a background NetTask and reports the result
 * through a Callback. execute stores its arguments in a param object, request turns them into form
 * fields and posts them, and onPostEnd maps the returned error_code to onSuccess or onError.
 */
package com.lannomex.network;

import android.content.Intent;

import com.p2p.core.P2PHandler;
import com.lannomex.global.App;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改设备密码
 */
public class ModifyDevicePwdRequest extends BaseNetRequest {
    public interface Callback {
        public void onError(int errorCode);
        public void onSuccess();
    }

    /**
     * Holds the values execute collects so that request can read them on the task side; request
     * casts its generic parameter back to this type.
     */
    class AddDeviceParam extends RequestParam {
        String userId;
        String sessionId;
        String devicePwd;
        String deviceId;
    }

    public Callback mCallback;
    /**
     * Set by the first execute call and never cleared, so each instance sends at most one request
     * and later execute calls do nothing.
     */
    boolean isExecute = false;

    public ModifyDevicePwdRequest () {
    }

    public void execute(String userId, String deviceId, String devicePwd, String sessionId, Callback cb) {
        if ( !isExecute ) {
            isExecute = true;
            mCallback = cb;
            AddDeviceParam param = new AddDeviceParam();
            param.userId = userId;
            param.deviceId = deviceId;
            param.sessionId = sessionId;
            param.devicePwd = devicePwd;
            new NetTask(param).execute();
        }
    }

    @Override
    protected String request(BaseNetRequest.RequestParam param) {
        AddDeviceParam addDeviceParam = (AddDeviceParam)param;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The numeric user id is sent with bit 31 set, so "100" becomes -2147483548; a userId that
        // is not an int string makes parseInt throw here.
        params.add(new BasicNameValuePair("UserID", String.valueOf(Integer.parseInt(addDeviceParam.userId) | 0x80000000)));
        params.add(new BasicNameValuePair("SessionID", addDeviceParam.sessionId));
        // The plain password is encrypted with the user id before it leaves the device.
        params.add(new BasicNameValuePair("MonitorPwd", P2PHandler.getInstance().HTTPEncrypt(addDeviceParam.userId, addDeviceParam.devicePwd, 32)));
        params.add(new BasicNameValuePair("FriendID", addDeviceParam.deviceId));
        return doPost(params, "Users/ModifyMonitorPwd.ashx");
    }

    @Override
    protected void onPostEnd(JSONObject jObject) {
        try {
            int result = Integer.parseInt(jObject.getString("error_code"));
            if ( result == 0 ) {
                mCallback.onSuccess();
            }
            else if ( result == OldNet.SESSION_ID_ERROR ) {
                Intent it = new Intent();
                it.setAction("com.lannomex.SESSION_ID_ERROR");
                App.application.sendBroadcast(it);
                mCallback.onError(result);
            }else {
                mCallback.onError(result);
            }
        }catch (Exception e) {
            mCallback.onError(-1);
        }
    }
}
