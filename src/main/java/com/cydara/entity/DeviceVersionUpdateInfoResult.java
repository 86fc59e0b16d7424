package com.cydara.entity;

import java.util.List;

/**
 * Firmware update info for a list of versions (api/Device/GetUpgInfo.ashx): the ones with a newer firmware
 */
public class DeviceVersionUpdateInfoResult extends HttpResult {
    private List<UpgradeInfo> UpgradeList;

    public List<UpgradeInfo> getUpgradeList() {
        return UpgradeList;
    }

    /** One version that has a newer firmware */
    public static class UpgradeInfo {
        private String CurVersion;
        private String NewVersion;
        private String Url;
        private String Description;

        public String getCurVersion() {
            return CurVersion;
        }

        public String getNewVersion() {
            return NewVersion;
        }

        public String getUrl() {
            return Url;
        }

        public String getDescription() {
            return Description;
        }
    }
}
