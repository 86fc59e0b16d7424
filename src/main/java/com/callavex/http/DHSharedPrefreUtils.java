package com.callavex.http;

import android.content.Context;

/**
 * The values DHSender adds to every request, kept in the SharedPreferences file FILE_NAME by the
 * library's caller: HTTP_FAPPVERSION, HTTP_FIPADDR, HTTP_SESSIONID (from the login answer) and
 * HTTP_IS_TO_LOGIN (true while signed in).
 */
public class DHSharedPrefreUtils {
    public static final String FILE_NAME = "callavex_http";
    private static final DHSharedPrefreUtils INSTANCE = new DHSharedPrefreUtils();

    public static DHSharedPrefreUtils getInstance() {
        return INSTANCE;
    }

    public String getStringData(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public boolean getBooleanData(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
