/*
 * Fetches the account's devices through OldNet.getDevicesAll instead of BaseNetRequest. The list
 * is passed to the caller unchanged, and failures get the logging and session handling shown
 * below.
 */
package com.lannomex.network;

import android.content.Intent;

import com.lannomex.db.Contact;
import com.lannomex.global.App;

import java.util.List;

/**
 * Gets the account's devices from the server (OldNet.getDevicesAll); the callback runs on the
 * main thread.
 */
public class GetDeviceListRequest {
    public interface Callback {
        public void onError(int errorCode);
        public void onSuccess(List<Contact> devices);
    }

    public void execute(String userId, String sessionId, final Callback cb) {
        OldNet.getInstance().getDevicesAll(userId, sessionId, new OldNet.GetAllDeviceCallback() {
            @Override
            public void onCallback(List<Contact> datas) {
                cb.onSuccess(datas);
            }

            @Override
            public void onError(int errorCode) {
                // Appends to the shared testresult text so this failure is shown with the other
                // request records when a sign-in fails.
                BaseNetRequest.testresult += "Users/GetFriendList.ashx: error " + errorCode + "\n";
                // The session error is broadcast here because this path never goes through
                // BaseNetRequest.errorCode, which broadcasts it for the other requests.
                if (errorCode == OldNet.SESSION_ID_ERROR) {
                    App.application.sendBroadcast(new Intent("com.lannomex.SESSION_ID_ERROR"));
                }
                cb.onError(errorCode);
            }
        });
    }
}
