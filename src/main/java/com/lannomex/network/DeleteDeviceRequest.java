/*
 * Posts the user ID, session ID and device ID to Users/DeleteDevice.ashx through BaseNetRequest's
 * server fallback. onPostEnd sends error code 0 to onSuccess, any other code to onError, and a
 * missing code to onError(-1).
 */
package com.lannomex.network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Removes a device from the account on the server (42002: the account has no such device).
 */
public class DeleteDeviceRequest extends BaseNetRequest {
    public interface Callback {
        public void onError(int errorCode);
        public void onSuccess();
    }

    class DeleteDeviceParam extends RequestParam {
        String userId;
        String sessionId;
        String deviceId;
    }

    public Callback mCallback;
    /**
     * Set by the first execute and never cleared here, so later calls on the same instance are
     * ignored and each delete needs a new object.
     */
    boolean isExecute = false;

    public void execute(String userId, String deviceId, String sessionId, Callback cb) {
        if (!isExecute) {
            isExecute = true;
            mCallback = cb;
            DeleteDeviceParam param = new DeleteDeviceParam();
            param.userId = userId;
            param.deviceId = deviceId;
            param.sessionId = sessionId;
            new NetTask(param).execute();
        }
    }

    @Override
    protected String request(RequestParam param) {
        DeleteDeviceParam p = (DeleteDeviceParam) param;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The user ID is sent with its top bit set, e.g. "5" becomes 0x80000005, which
        // String.valueOf prints as -2147483643.
        params.add(new BasicNameValuePair("UserID", String.valueOf(Integer.parseInt(p.userId) | 0x80000000)));
        params.add(new BasicNameValuePair("SessionID", p.sessionId));
        params.add(new BasicNameValuePair("FriendID", p.deviceId));
        return doPost(params, "Users/DeleteDevice.ashx");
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
            // Also reached for the empty object NetTask builds when no server answered, since it
            // has no error_code.
            mCallback.onError(-1);
        }
    }
}
