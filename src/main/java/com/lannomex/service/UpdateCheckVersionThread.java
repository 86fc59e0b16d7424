/*
 * Runs the version request off the calling thread and sends exactly one Message to the given
 * Handler, whatever the outcome. When a newer version exists, it also stores the download URL in
 * UpdateManager for a later downloadApk.
 */
package com.lannomex.service;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lannomex.global.App;
import com.lannomex.p2pcoreback.UpdateManager;
import com.lannomex.p2pcoreback.network.NetManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Asks the server for the latest app version: what=18 with its notes (HTML) in obj when it is
 * newer than this app, 17 when it is not, CHECK_FAILED when no server answered.
 */
public class UpdateCheckVersionThread extends Thread {
    public static final int CHECK_FAILED = 0;
    private Handler handler;

    public UpdateCheckVersionThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Message msg = new Message();
        // Preset, so that an exception or a non-zero error_code leaves the message as
        // CHECK_FAILED.
        msg.what = CHECK_FAILED;
        try {
            JSONObject jObject = NetManager.getInstance(App.application)
                    .doPost(new ArrayList<NameValuePair>(), "Users/GetAppVersion.ashx");
            PackageInfo info = App.application.getPackageManager().getPackageInfo(App.application.getPackageName(), 0);
            // A missing error_code reads as -1 and counts as failure. The empty object that doPost
            // returns after a failed post has no error_code.
            if (jObject.optInt("error_code", -1) != 0) {
                Log.e("UpdateCheckVersion", "no answer: " + jObject);
            } else if (jObject.getInt("VersionCode") > info.versionCode) {
                // Set before the message goes out, so a handler receiving 18 can start downloadApk
                // straight away.
                UpdateManager.getInstance().setDownloadUrl(jObject.getString("Url"));
                msg.what = 18;
                msg.obj = jObject.getString("Notes");
            } else {
                msg.what = 17;
            }
        } catch (Exception e) {
            Log.e("UpdateCheckVersion", "check failed: " + e);
        }
        handler.sendMessage(msg);
    }
}
