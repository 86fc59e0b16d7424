/*
 * Holds one alarm message as Gson reads it, with every field a String.
 */
package com.cydara.entity;

/**
 * One cloud alarm message
 */
public class VasCloudAlarmResult {
    /**
     * Unlike the Result classes, this class does not extend HttpResult, so it carries no error
     * code. It cannot go through HttpResultFunc, which casts its value to HttpResult.
     */
    private String msgid;
    private String device_id;
    private String notice_type;
    private String message;
    private String n_timestamp;
    private String read;

    public String getMsgid() {
        return msgid;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public String getMessage() {
        return message;
    }

    public String getN_timestamp() {
        return n_timestamp;
    }

    public String getRead() {
        return read;
    }
}
