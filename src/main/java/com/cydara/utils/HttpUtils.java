package com.cydara.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * Helpers for the common request parameters
 */
public class HttpUtils {

    /**
     * @return the language the app shows, e.g. "en" or "zh"
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage();
    }

    /**
     * @return the app's version name "a.b.c.d" packed a byte a part (a << 24 | b << 16 | c << 8 | d),
     * as a decimal string; "0" when it has none
     */
    public static String getBitProcessingVersion(Context context) {
        String name = null;
        try {
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(bitProcessing(name));
    }

    static long bitProcessing(String versionName) {
        long value = 0;
        String[] parts = versionName == null ? new String[0] : versionName.split("\\.");
        for (int i = 0; i < 4; i++) {
            value <<= 8;
            if (i < parts.length && isNumeric(parts[i])) {
                value |= Integer.parseInt(parts[i]) & 0xff;
            }
        }
        return value;
    }

    /**
     * @return true for a non-empty string of digits
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }
}
