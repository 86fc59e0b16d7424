/*
 * Holds a device's guest list: the outer class keeps the list, and Guest holds one guest.
 */
package com.cydara.entity;

import java.util.List;

/**
 * The guests of a device (Relationship/GetGuestList.ashx)
 */
public class GetGuestListResult extends HttpResult {
    private List<Guest> GuestList;

    public List<Guest> getGuestList() {
        return GuestList;
    }

    /** One guest and its permission */
    public static class Guest {
        private String GuestID;
        private String NickName;
        /**
         * Permission is a String here, while DeviceSync holds a permission as a long, so comparing
         * the two needs parsing.
         */
        private String Permission;

        public String getGuestID() {
            return GuestID;
        }

        public String getNickName() {
            return NickName;
        }

        public String getPermission() {
            return Permission;
        }
    }
}
