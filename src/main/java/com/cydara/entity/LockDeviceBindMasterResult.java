package com.cydara.entity;

/**
 * Locking a device to its owner (Relationship/LockDeviceBindOwner.ashx)
 */
public class LockDeviceBindMasterResult extends HttpResult {
    private String DeviceID;
    private String OwnerID;

    public String getDeviceID() {
        return DeviceID;
    }

    public String getOwnerID() {
        return OwnerID;
    }
}
