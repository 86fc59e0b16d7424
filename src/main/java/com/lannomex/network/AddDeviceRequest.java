/*
 * Adds a device to the signed-in user's list on the server by HTTP POST and reports the outcome
 * through Callback. execute fills an AddDeviceParam and starts a NetTask. request builds the form
 * fields and posts them. onPostEnd turns the reply's error code into onSuccess or onError.
 */
package com.lannomex.network;

import com.p2p.core.P2PHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Adds a device to the account on the server (15: already added).
 */
public class AddDeviceRequest extends BaseNetRequest {
    public interface Callback {
        public void onError(int errorCode);
        public void onSuccess();
    }

    class AddDeviceParam extends RequestParam {
        String userId;
        String sessionId;
        String deviceId;
        String deviceName;
        String devicePwd;
        int deviceType;
    }

    public Callback mCallback;
    /**
     * Set by the first execute call; while it is true, later calls on this instance do nothing.
     */
    boolean isExecute = false;

    public void execute(String userId, String deviceId, String deviceName, String devicePwd, int deviceType,
                        String sessionId, Callback cb) {
        if (!isExecute) {
            isExecute = true;
            mCallback = cb;
            AddDeviceParam param = new AddDeviceParam();
            param.userId = userId;
            param.deviceId = deviceId;
            param.deviceName = deviceName;
            param.devicePwd = devicePwd;
            param.deviceType = deviceType;
            param.sessionId = sessionId;
            new NetTask(param).execute();
        }
    }

    @Override
    protected String request(RequestParam param) {
        AddDeviceParam p = (AddDeviceParam) param;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The numeric user ID is sent with its top bit set: 1234567 | 0x80000000 prints as
        // -2146249081. A non-numeric ID makes parseInt throw NumberFormatException.
        params.add(new BasicNameValuePair("UserID", String.valueOf(Integer.parseInt(p.userId) | 0x80000000)));
        params.add(new BasicNameValuePair("SessionID", p.sessionId));
        params.add(new BasicNameValuePair("FriendID", p.deviceId));
        params.add(new BasicNameValuePair("FriendName", p.deviceName));
        // The device password is sent as what HTTPEncrypt returns for the user ID and this
        // password.
        params.add(new BasicNameValuePair("MonitorPwd", P2PHandler.getInstance().HTTPEncrypt(p.userId, p.devicePwd, 32)));
        params.add(new BasicNameValuePair("FriendType", String.valueOf(p.deviceType)));
        return doPost(params, "Users/AddDevice.ashx");
    }

    @Override
    protected void onPostEnd(JSONObject jObject) {
        try {
            // 0 calls onSuccess and any other code goes to onError; an exception while reading the
            // reply reports -1.
            int result = errorCode(jObject);
            if (result == 0) {
                mCallback.onSuccess();
            } else {
                mCallback.onError(result);
            }
        } catch (Exception e) {
            mCallback.onError(-1);
        }
    }
}
