/*
 * Stand-in for the WeChat SDK (a sign-in service, not rebuilt): its command types.
 */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
}
