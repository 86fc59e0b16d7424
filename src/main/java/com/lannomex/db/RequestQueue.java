package com.lannomex.db;

/**
 * A device change waiting to be sent to the server. operate: 0 add, 1 name, 2 password, 3 delete.
 */
public class RequestQueue {
    public int id;
    public String deviceId;
    public String deviceName;
    public String deviceUser;
    public String devicePwd;
    public int deviceType;
    public String activeUser;
    public int operate;
}
