package com.cydara.entity;

/**
 * The common answer of every call: its error code ("0" is success) and message
 */
public class HttpResult {
    private String error_code;
    private String error;

    public String getError_code() {
        return error_code;
    }

    public String getError() {
        return error;
    }
}
