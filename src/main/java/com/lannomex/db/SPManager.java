/*
 * Reads and writes app settings in the private "settings" preferences file through one shared
 * instance; every put commits at once. Keys are fixed names or a fixed prefix plus an account or
 * device ID. This lets one file hold per-account sync flags, per-device live-view modes and
 * numbered permissions. Getters fall back to defaults for keys never written: false for the
 * remember-password and sync flags, true for the alarm and permission flags, 5 for the monitor
 * mode and "" for the stored e-mail and password. Two lists are flattened into single strings:
 * device IDs joined by commas, and e-mail formats joined by newlines.
 */
package com.lannomex.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's settings in SharedPreferences.
 */
public class SPManager {
    private static final String SP_NAME = "settings";
    private static SPManager manager = new SPManager();

    public static SPManager getInstance() {
        return manager;
    }

    /**
     * The context is used only to reach the file, so any context works.
     */
    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    private void putBoolean(Context context, String key, boolean value) {
        // commit() is synchronous, so the value is on disk before the method returns.
        sp(context).edit().putBoolean(key, value).commit();
    }

    private void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public boolean getIsRememberPwd(Context context) {
        return getBoolean(context, "remember_pwd", false);
    }

    public void putIsRememberPwd(Context context, boolean value) {
        putBoolean(context, "remember_pwd", value);
    }

    public String getRecentLoginEmail(Context context) {
        return sp(context).getString("recent_email", "");
    }

    public void putRecentLoginEmail(Context context, String value) {
        putString(context, "recent_email", value);
    }

    public String getRecentLoginPwd(Context context) {
        return sp(context).getString("recent_pwd", "");
    }

    public void putRecentLoginPwd(Context context, String value) {
        putString(context, "recent_pwd", value);
    }

    public boolean getSynchronizedDeviceFlag(Context context, String threeNum) {
        // Keyed per account: ID "123" reads "synchronized_123".
        return getBoolean(context, "synchronized_" + threeNum, false);
    }

    public void putSynchronizedDeviceFlag(Context context, String threeNum, boolean value) {
        putBoolean(context, "synchronized_" + threeNum, value);
    }

    public boolean getIsAlarmPushNotification(Context context) {
        return getBoolean(context, "alarm_notification", true);
    }

    public void putIsAlarmPushNotification(Context context, boolean value) {
        putBoolean(context, "alarm_notification", value);
    }

    public boolean getIsAlarmSound(Context context) {
        return getBoolean(context, "alarm_sound", true);
    }

    public void putIsAlarmSound(Context context, boolean value) {
        putBoolean(context, "alarm_sound", value);
    }

    public boolean getIsAlarmVibrate(Context context) {
        return getBoolean(context, "alarm_vibrate", true);
    }

    public void putIsAlarmVibrate(Context context, boolean value) {
        putBoolean(context, "alarm_vibrate", value);
    }

    /**
     * Permission n (1-6) that the permission screen lets the user turn off; all are on at first.
     */
    public boolean getPermission(Context context, int n) {
        // Any int is accepted and turned into a key, for example n = 3 gives "permission3"; a
        // permission never written reads as on.
        return getBoolean(context, "permission" + n, true);
    }

    public void putPermission(Context context, int n, boolean value) {
        putBoolean(context, "permission" + n, value);
    }

    /**
     * Named wrappers exist for 1, 2, 3, 4 and 6; permission 5 is read only through
     * getPermission(context, 5).
     */
    public boolean getPermission1(Context context) {
        return getPermission(context, 1);
    }

    public boolean getPermission2(Context context) {
        return getPermission(context, 2);
    }

    public boolean getPermission3(Context context) {
        return getPermission(context, 3);
    }

    public boolean getPermission4(Context context) {
        return getPermission(context, 4);
    }

    public boolean getPermission6(Context context) {
        return getPermission(context, 6);
    }

    /**
     * The video mode a device's live view starts with: 5 SD, 6 LD, 7 HD.
     */
    public int getMonitorMode(Context context, String contactId) {
        // Keyed per device; a device never set starts in mode 5.
        return sp(context).getInt("monitor_mode_" + contactId, 5);
    }

    public void putMonitorMode(Context context, String contactId, int mode) {
        sp(context).edit().putInt("monitor_mode_" + contactId, mode).commit();
    }

    /**
     * The device IDs whose alarms are ignored.
     */
    public List<String> getAlarmMaskIDs(Context context) {
        String s = sp(context).getString("alarm_mask_ids", "");
        List<String> list = new ArrayList<String>();
        // Without this check, "".split(",") would give [""], a list holding one empty ID. For
        // example, "a,b" gives [a, b].
        if (!s.equals("")) {
            // Copying into an ArrayList gives the caller a list it can add to and remove from.
            list.addAll(Arrays.asList(s.split(",")));
        }
        return list;
    }

    public void putAlarmMaskIDs(Context context, List<String> ids) {
        // An empty list is stored as "", which getAlarmMaskIDs reads back as an empty list.
        putString(context, "alarm_mask_ids", TextUtils.join(",", ids));
    }

    /**
     * The user's own e-mail formats, null when there are none.
     */
    public String[] getEmailFormats(Context context) {
        String s = sp(context).getString("email_formats", null);
        // A missing key gives null. A stored value is split on newlines, so "x\ny" gives two
        // formats.
        return s == null ? null : s.split("\n");
    }

    public void putEmailFormats(Context context, String[] formats) {
        // Null removes the key, so getEmailFormats returns null again. An empty array would
        // instead store "" and read back as [""].
        if (formats == null) {
            sp(context).edit().remove("email_formats").commit();
            return;
        }
        putString(context, "email_formats", TextUtils.join("\n", formats));
    }
}
