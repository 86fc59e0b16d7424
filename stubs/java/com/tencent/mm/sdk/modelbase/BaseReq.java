/*
 * Stand-in for the WeChat SDK (a sign-in service, not rebuilt): a request to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
