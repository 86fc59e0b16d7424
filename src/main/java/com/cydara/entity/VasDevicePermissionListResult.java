package com.cydara.entity;

import java.util.List;

/**
 * The cloud services of several devices
 */
public class VasDevicePermissionListResult {
    private List<VasPermissionResult> list;

    public List<VasPermissionResult> getList() {
        return list;
    }
}
