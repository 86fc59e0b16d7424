/*
 * Shows a short Toast from either text or a string resource ID; it must be called on a thread with
 * a Looper, normally the main one.
 */
package com.lannomex.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class T {
    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
