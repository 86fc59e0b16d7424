package com.cydara.entity;

/**
 * The third-party sign-in answer (Users/ThirdLogin.ashx), as the sign-in answer
 */
public class ThirdPartyLoginResult extends LoginResult {
}
