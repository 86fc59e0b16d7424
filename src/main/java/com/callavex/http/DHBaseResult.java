package com.callavex.http;

/**
 * The common answer of the server: result code (0 success) and message.
 */
public class DHBaseResult {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
