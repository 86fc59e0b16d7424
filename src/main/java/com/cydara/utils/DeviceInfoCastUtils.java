/*
 * Turns one change option and a device list into a single JSON object string, with the enum
 * constant under Option and Gson's tree of the list under DeviceList.
 */
package com.cydara.utils;

import com.cydara.entity.DeviceSync;
import com.cydara.entity.OptionType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Builds the DeviceInfo parameter of upgradeDeviceInfo
 */
public class DeviceInfoCastUtils {

    /**
     * @return {"Option":"ADD|MODIFY|DELETE","DeviceList":[devices as addDevice sends them]}
     */
    public static String getDeviceInfo(OptionType type, List<DeviceSync> devices) {
        Gson gson = new Gson();
        JsonObject info = new JsonObject();
        // name() gives the enum constant's declared name, so renaming a constant changes what is
        // sent.
        info.addProperty("Option", type.name());
        info.add("DeviceList", gson.toJsonTree(devices));
        return gson.toJson(info);
    }
}
