package com.cydara.entity;

/**
 * A device's cloud service of one type: permission "1" while it lasts, until expire
 */
public class VasPermissionResult {
    private String device_id;
    private String type;
    private String permission;
    private String expire;

    public String getDevice_id() {
        return device_id;
    }

    public String getType() {
        return type;
    }

    public String getPermission() {
        return permission;
    }

    public String getExpire() {
        return expire;
    }
}
