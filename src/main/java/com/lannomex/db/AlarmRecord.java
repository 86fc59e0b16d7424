package com.lannomex.db;

/**
 * An alarm a device sent.
 */
public class AlarmRecord {
    public int id;
    public String deviceId;
    public String alarmTime;
    public int alarmType;
    public int group;
    public int item;
    public String activeUser;
}
