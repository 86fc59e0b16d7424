/*
 * Three String fields are filled by Gson from the start-page answer, and ShowTime is kept as text
 * with no unit applied.
 */
package com.cydara.entity;

/**
 * The start page of a seller (AppInfo/getappstartinfo.ashx)
 */
public class GetStartInfoResult extends HttpResult {
    private String PicUrl;
    private String LinkUrl;
    private String ShowTime;

    public String getPicUrl() {
        return PicUrl;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public String getShowTime() {
        return ShowTime;
    }
}
