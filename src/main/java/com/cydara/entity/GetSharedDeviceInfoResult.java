package com.cydara.entity;

/**
 * The device an invite code shares, now the caller's as a guest (Relationship/GetSharedDevInfo.ashx)
 */
public class GetSharedDeviceInfoResult extends HttpResult {
    private String DeviceID;
    private String RemarkName;
    private String OwnerID;
    private String Permission;

    public String getDeviceID() {
        return DeviceID;
    }

    public String getRemarkName() {
        return RemarkName;
    }

    public String getOwnerID() {
        return OwnerID;
    }

    public String getPermission() {
        return Permission;
    }
}
