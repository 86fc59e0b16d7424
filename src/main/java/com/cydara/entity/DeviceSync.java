/*
 * Holds one device record in both directions: the constructor builds it for sending, and Gson
 * fills it when an answer is read. Each field name doubles as its JSON key under Gson's default
 * naming, so renaming a field changes the wire format.
 */
package com.cydara.entity;

/**
 * One device of the account as the server keeps it: what addDevice / modifyDevice send and
 * loadDeviceInfo returns.
 */
public class DeviceSync {
    private String DeviceID;
    private String RemarkName;
    private String SecretKey;
    /**
     * Permission and GroupID are primitive longs, so a key missing from an answer leaves 0 rather
     * than null.
     */
    private long Permission;
    private long GroupID;
    private int DeviceInfoVersion;
    private String ModifyTime;

    /**
     * Stores every argument as given, with no checks.
     */
    public DeviceSync(String deviceID, String remarkName, String secretKey, long permission,
                      long groupID, int deviceInfoVersion, String modifyTime) {
        DeviceID = deviceID;
        RemarkName = remarkName;
        SecretKey = secretKey;
        Permission = permission;
        GroupID = groupID;
        DeviceInfoVersion = deviceInfoVersion;
        ModifyTime = modifyTime;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public String getRemarkName() {
        return RemarkName;
    }

    public String getSecretKey() {
        return SecretKey;
    }

    public long getPermission() {
        return Permission;
    }

    public long getGroupID() {
        return GroupID;
    }

    public int getDeviceInfoVersion() {
        return DeviceInfoVersion;
    }

    public String getModifyTime() {
        return ModifyTime;
    }
}
