package com.cydara.entity;

import java.util.List;

/**
 * A page of the account's devices (Relationship/LoadDeviceInfo.ashx)
 */
public class LoadDeviceResult extends HttpResult {
    private List<DeviceSync> DeviceList;

    public List<DeviceSync> getDeviceList() {
        return DeviceList;
    }
}
