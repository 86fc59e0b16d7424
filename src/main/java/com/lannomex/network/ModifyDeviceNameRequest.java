/*
 * Posts a device's new name to Users/ModifyDeviceName.ashx. execute stores the callback and starts
 * a NetTask, and request builds the form on the background thread, where doPost tries each server
 * in turn. onPostEnd then maps error_code 0 to onSuccess and any other code to onError. An answer
 * without a readable code becomes onError(-1).
 */
package com.lannomex.network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Renames a device of the account on the server.
 */
public class ModifyDeviceNameRequest extends BaseNetRequest {
    public interface Callback {
        public void onError(int errorCode);
        public void onSuccess();
    }

    class ModifyNameParam extends RequestParam {
        String userId;
        String sessionId;
        String deviceId;
        String deviceName;
        String deviceUser;
    }

    public Callback mCallback;
    /**
     * Nothing here resets this flag, so a second execute on the same instance does nothing and
     * each rename needs a new request object.
     */
    boolean isExecute = false;

    public void execute(String userId, String deviceId, String deviceName, String deviceUser, String sessionId,
                        Callback cb) {
        if (!isExecute) {
            isExecute = true;
            mCallback = cb;
            ModifyNameParam param = new ModifyNameParam();
            param.userId = userId;
            param.deviceId = deviceId;
            param.deviceName = deviceName;
            param.deviceUser = deviceUser;
            param.sessionId = sessionId;
            new NetTask(param).execute();
        }
    }

    @Override
    protected String request(RequestParam param) {
        ModifyNameParam p = (ModifyNameParam) param;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The top bit is set on the user ID, as in the delete request: "12" is sent as the signed
        // value of 0x8000000C, -2147483636.
        params.add(new BasicNameValuePair("UserID", String.valueOf(Integer.parseInt(p.userId) | 0x80000000)));
        params.add(new BasicNameValuePair("SessionID", p.sessionId));
        params.add(new BasicNameValuePair("FriendID", p.deviceId));
        params.add(new BasicNameValuePair("FriendName", p.deviceName));
        // FriendName and FriendUser are separate fields, each sent exactly as the caller passed
        // it.
        params.add(new BasicNameValuePair("FriendUser", p.deviceUser));
        return doPost(params, "Users/ModifyDeviceName.ashx");
    }

    @Override
    protected void onPostEnd(JSONObject jObject) {
        try {
            int result = errorCode(jObject);
            if (result == 0) {
                mCallback.onSuccess();
            } else {
                mCallback.onError(result);
            }
        } catch (Exception e) {
            // -1 covers an answer with no error_code, including the empty object used when every
            // server failed.
            mCallback.onError(-1);
        }
    }
}
