/*
 * Carries the app update answer, with every field a String filled by Gson.
 */
package com.cydara.entity;

/**
 * App update info (api/app/checkupgrade.ashx): UpgradeFlag "1" when a newer version exists
 */
public class AppUpdateResult extends HttpResult {
    /**
     * Test it with "1".equals(getUpgradeFlag()), which is also false when the flag is missing.
     */
    private String UpgradeFlag;
    private String Version;
    private String DownloadUrl;
    private String Description;

    public String getUpgradeFlag() {
        return UpgradeFlag;
    }

    public String getVersion() {
        return Version;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public String getDescription() {
        return Description;
    }
}
