package com.cydara.request;

import com.cydara.entity.DeviceSync;

/**
 * A device that the account binds as its owner (deviceBindMaster): the device and what the
 * owner binding adds to it.
 */
public class MasterDeviceSync {
    private DeviceSync deviceSync;
    private String guestKey;
    private String customID;
    private String macAddr;

    public MasterDeviceSync(DeviceSync deviceSync, String guestKey, String customID, String macAddr) {
        this.deviceSync = deviceSync;
        this.guestKey = guestKey;
        this.customID = customID;
        this.macAddr = macAddr;
    }

    public DeviceSync getDeviceSync() {
        return deviceSync;
    }

    public String getGuestKey() {
        return guestKey;
    }

    public String getCustomID() {
        return customID;
    }

    public String getMacAddr() {
        return macAddr;
    }
}
