package com.cydara.entity;

/**
 * The password-reset key after the phone code was checked (Password/CheckPhoneVKey.ashx)
 */
public class CheckPhoneVKeyResult extends HttpResult {
    private String ID;
    private String VKey;

    public String getID() {
        return ID;
    }

    public String getVKey() {
        return VKey;
    }
}
