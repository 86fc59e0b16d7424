/*
 * Stand-in for the WeChat SDK (a sign-in service, not rebuilt; no WeChat app exists here).
 *
 * isWXAppInstalled(): the system property wx.installed ("true"; default false).
 * sendReq(SendAuth.Req): the "WeChat user" agrees at once: the app's <package>.wxapi.WXEntryActivity
 * is started with an intent carrying the answer (errCode 0, a code and the request's state);
 * handleIntent hands that answer to the handler's onResp.
 *
 * Code rule (checked by the cloud stand-in's sns/oauth2/access_token, no shared state needed):
 * code = "wxcode-" + 16 random hex digits + "-" + union id, so the union id is code.substring(24).
 * The union id is the system property wx.unionid (default "wxunion0001"): one WeChat user.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.security.SecureRandom;

public class IWXAPI {
    private final Context context;

    IWXAPI(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean registerApp(String appId) {
        return true;
    }

    public boolean isWXAppInstalled() {
        return Boolean.parseBoolean(System.getProperty("wx.installed", "false"));
    }

    public boolean sendReq(BaseReq req) {
        if (!isWXAppInstalled() || !(req instanceof SendAuth.Req)) {
            return false;
        }
        String code = String.format("wxcode-%016x-%s", new SecureRandom().nextLong(),
                System.getProperty("wx.unionid", "wxunion0001"));
        Intent i = new Intent();
        i.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("wx_type", req.getType());
        i.putExtra("wx_errcode", BaseResp.ErrCode.ERR_OK);
        i.putExtra("wx_code", code);
        i.putExtra("wx_state", ((SendAuth.Req) req).state);
        context.startActivity(i);
        return true;
    }

    /** Hands the answer the intent carries to handler.onResp; false when it carries none. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra("wx_type")) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra("wx_errcode", BaseResp.ErrCode.ERR_OK);
        resp.code = intent.getStringExtra("wx_code");
        resp.state = intent.getStringExtra("wx_state");
        handler.onResp(resp);
        return true;
    }
}
