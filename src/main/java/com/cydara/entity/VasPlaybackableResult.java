package com.cydara.entity;

/**
 * A day with cloud recordings (yyyy-MM-dd)
 */
public class VasPlaybackableResult {
    private String date;

    public String getDate() {
        return date;
    }
}
