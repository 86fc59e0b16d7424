package com.lannomex.db;

import com.lannomex.p2p.FList;

import java.io.Serializable;

/**
 * A device of the signed-in account.
 */
public class Contact implements Serializable {
    public String contactId;
    public String contactName;
    public String contactPassword;
    public int contactType;
    public String activeUser;
    public int messageCount;
    // 1 online, 0 offline
    public int onLineState;

    /**
     * True when the device answered the LAN search.
     */
    public boolean isLocalArea() {
        return FList.getInstance().getIpFlag(contactId) != -1;
    }

    /**
     * The ID a P2P call uses: the LAN IP flag when the device is local, else the device ID.
     */
    public String getVisitorID() {
        int flag = FList.getInstance().getIpFlag(contactId);
        return flag != -1 ? String.valueOf(flag) : contactId;
    }
}
