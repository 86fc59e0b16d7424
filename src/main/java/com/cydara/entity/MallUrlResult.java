package com.cydara.entity;

/**
 * The mall link of a store (AppInfo/getstorelinks.ashx)
 */
public class MallUrlResult extends HttpResult {
    private String MallUrl;

    public String getMallUrl() {
        return MallUrl;
    }
}
