/*
 * Holds the sign-in answer. ThirdPartyLoginResult inherits all of these fields, so both sign-ins
 * read the same way.
 */
package com.cydara.entity;

/**
 * The sign-in answer (Users/LoginCheck.ashx)
 */
public class LoginResult extends HttpResult {
    /**
     * HttpResultFunc in mode 1 stores only getUserID and getSessionID for later calls. SessionID2
     * and the P2P verify codes are read from this object only.
     */
    private String UserID;
    private String SessionID;
    private String SessionID2;
    private String P2PVerifyCode1;
    private String P2PVerifyCode2;
    private String Email;
    private String PhoneNO;
    private String CountryCode;
    private String NickName;

    public String getUserID() {
        return UserID;
    }

    public String getSessionID() {
        return SessionID;
    }

    public String getSessionID2() {
        return SessionID2;
    }

    public String getP2PVerifyCode1() {
        return P2PVerifyCode1;
    }

    public String getP2PVerifyCode2() {
        return P2PVerifyCode2;
    }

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
