package com.cydara.entity;

/**
 * An invite code that shares a device (Relationship/GetShareLink.ashx)
 */
public class GetInviteCodeResult extends HttpResult {
    private String InviteCode;

    public String getInviteCode() {
        return InviteCode;
    }
}
