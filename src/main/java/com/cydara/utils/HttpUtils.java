package com.cydara.utils;

import android.content.Context;

/**
 * Request helpers shared by the HTTP libraries.
 */
public class HttpUtils {

    /** The language of the app's configuration, e.g. "en" or "zh". */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
