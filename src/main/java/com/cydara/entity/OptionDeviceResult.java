package com.cydara.entity;

/**
 * The answer to adding, modifying, deleting or syncing devices: the time of the change
 */
public class OptionDeviceResult extends HttpResult {
    private String ModifyTime;

    public String getModifyTime() {
        return ModifyTime;
    }
}
