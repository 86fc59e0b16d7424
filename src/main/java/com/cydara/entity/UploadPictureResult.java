package com.cydara.entity;

/**
 * An uploaded picture and the URL it is served at (res/pic/upload)
 */
public class UploadPictureResult extends HttpResult {
    private String furl;

    public String getFurl() {
        return furl;
    }
}
