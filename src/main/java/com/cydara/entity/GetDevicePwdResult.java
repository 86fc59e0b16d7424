package com.cydara.entity;

/**
 * A device's password as it was stored (Relationship/GetDevPwd.ashx)
 */
public class GetDevicePwdResult extends HttpResult {
    private String SecretKey;

    public String getSecretKey() {
        return SecretKey;
    }
}
