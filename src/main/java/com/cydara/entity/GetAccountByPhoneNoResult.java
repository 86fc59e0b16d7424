package com.cydara.entity;

/**
 * A phone number's account and its password-recovery key (Password/GetAccountByPhoneNO.ashx)
 */
public class GetAccountByPhoneNoResult extends HttpResult {
    private String ID;
    private String VKey;

    public String getID() {
        return ID;
    }

    public String getVKey() {
        return VKey;
    }
}
