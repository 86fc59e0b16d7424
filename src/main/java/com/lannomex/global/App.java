/*
 * Keeps the running instance in application, creates and registers the WeChat API at start, and
 * posts alarm notifications. Both statics are set in onCreate, so they are null until the
 * application has started.
 */
package com.lannomex.global;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lannomex.R;

/**
 * The application: the process-wide context, the WeChat API and the alarm notifications.
 */
public class App extends Application {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String CHANNEL_ID = "alarm";
    public static App application;
    public static IWXAPI wxapi;
    /**
     * Incremented before each use, so the first notification gets 1 and each later one a new ID.
     * Earlier ones therefore stay visible instead of being replaced.
     */
    private int notificationId = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        wxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxapi.registerApp(WX_APP_ID);
    }

    /**
     * Shows a notification on the alarm channel.
     */
    public void showNotification(String title, String text) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later need the channel before notifying; creating it again with the same
        // ID doesn't add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.alarm_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(++notificationId, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .build());
    }
}
