package com.cydara.entity;

/**
 * Binding the account as owner of a device (Relationship/BindOwner.ashx)
 */
public class DeviceBindMasterResult extends HttpResult {
    private String DeviceID;
    private String ModifyTime;

    public String getDeviceID() {
        return DeviceID;
    }

    public String getModifyTime() {
        return ModifyTime;
    }
}
