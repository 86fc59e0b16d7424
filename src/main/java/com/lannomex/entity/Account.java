package com.lannomex.entity;

import java.io.Serializable;

/**
 * The signed-in account: its ID (three_number), contact data, session and P2P verify codes.
 */
public class Account implements Serializable {
    public String three_number = "";
    public String phone = "";
    public String email = "";
    public String sessionId = "";
    public String rCode1 = "";
    public String rCode2 = "";
    public String countryCode = "";
}
