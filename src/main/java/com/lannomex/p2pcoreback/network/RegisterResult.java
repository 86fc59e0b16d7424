package com.lannomex.p2pcoreback.network;

/**
 * The server's answer to a registration (NetManager.createRegisterResult).
 */
public class RegisterResult {
    public String error_code = "";
    public String contactId = "";
}
