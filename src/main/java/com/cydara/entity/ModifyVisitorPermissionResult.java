/*
 * Holds the guest ID and its new permission as the server returns them, both as Strings.
 */
package com.cydara.entity;

/**
 * A guest's new permission (Relationship/ModifyGuestPermission.ashx)
 */
public class ModifyVisitorPermissionResult extends HttpResult {
    private String GuestID;
    private String Permission;

    public String getGuestID() {
        return GuestID;
    }

    public String getPermission() {
        return Permission;
    }
}
