/*
 * Holds the fields of a sign-in reply as strings, all empty by default; when the code is not "0",
 * only error_code is filled.
 */
package com.lannomex.p2pcoreback.network;

/**
 * The server's answer to a sign-in (NetManager.createLoginResult).
 */
public class LoginResult {
    public String error_code = "";
    public String contactId = "";
    public String rCode1 = "";
    public String rCode2 = "";
    public String phone = "";
    public String email = "";
    public String sessionId = "";
    public String countryCode = "";
}
