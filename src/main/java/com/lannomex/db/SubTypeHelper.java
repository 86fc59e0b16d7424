/*
 * Stores one int per device ID in the private "sub_type" preferences file through one shared
 * instance; a device never set reads as 0, and each set commits at once.
 */
package com.lannomex.db;

import android.content.Context;

/**
 * Remembers each device's sub type (33-36: panorama cameras) as the devices report it.
 */
public class SubTypeHelper {
    private static SubTypeHelper helper = new SubTypeHelper();

    public static SubTypeHelper getInstance() {
        return helper;
    }

    public int getSubType(Context context, String contactId) {
        return context.getSharedPreferences("sub_type", Context.MODE_PRIVATE).getInt(contactId, 0);
    }

    public void setSubType(Context context, String contactId, int subType) {
        context.getSharedPreferences("sub_type", Context.MODE_PRIVATE).edit().putInt(contactId, subType).commit();
    }
}
