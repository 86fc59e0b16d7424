package com.cydara.entity;

/**
 * The answer to a password change (Users/ModifyPwd.ashx)
 */
public class ModifyLoginPasswordResult extends HttpResult {
}
