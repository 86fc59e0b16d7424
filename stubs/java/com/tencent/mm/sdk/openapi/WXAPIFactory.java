/*
 * Stand-in for the WeChat SDK (a sign-in service, not rebuilt): makes the IWXAPI (see there).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI(context);
    }
}
