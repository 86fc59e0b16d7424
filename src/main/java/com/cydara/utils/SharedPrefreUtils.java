package com.cydara.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's SharedPreferences: the http mode and debug host, and the session of the
 * signed-in account (HTTP_USERID, HTTP_SESSIONID) that every call sends
 */
public class SharedPrefreUtils {
    private static final String NAME = "cydara_http";
    private static final SharedPrefreUtils INSTANCE = new SharedPrefreUtils();

    public static SharedPrefreUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getHttpMode(Context context, String key) {
        return getStringData(context, key);
    }

    public void putHttpMode(Context context, String key, String value) {
        putStringData(context, key, value);
    }

    /**
     * @return the value, "" when there is none
     */
    public String getStringData(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public void putStringData(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
