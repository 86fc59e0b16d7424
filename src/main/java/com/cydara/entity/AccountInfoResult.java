/*
 * Holds the account's contact details as Gson reads them. There are no setters, so deserialization
 * fills each field, and a field stays null when its key is missing.
 */
package com.cydara.entity;

/**
 * The account's safety settings (Users/UpdateSafeSet.ashx, GetParam)
 */
public class AccountInfoResult extends HttpResult {
    private String Email;
    private String PhoneNO;
    private String CountryCode;
    private String NickName;

    public String getEmail() {
        return Email;
    }

    public String getPhoneNO() {
        return PhoneNO;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public String getNickName() {
        return NickName;
    }
}
