/*
 * Receives results from the WX SDK through App.wxapi.handleIntent, which then calls onReq or
 * onResp here. A successful auth response whose state is "WX_LOGIN" has its code exchanged for a
 * token by WXGetAccessTokenRequest. The result of that exchange, and any failed response, goes out
 * as a broadcast restricted to this app, with the action ACTION_WX_GET_ACCESS_TOKEN and
 * access_token and unionid extras, both empty on failure. The activity finishes after each request
 * or response, possibly before the exchange completes.
 */
package com.lannomex.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.lannomex.global.App;
import com.lannomex.network.WXGetAccessTokenRequest;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private String recentName;
    private String recentPwd;

    public static String wx_resp;
    Context mContext;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handleIntent dispatches the launching intent to onReq or onResp on this activity.
        App.wxapi.handleIntent(getIntent(), this);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An already running instance receives later results here.
        App.wxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e("my", req.toString());
        // Requests are only logged before the activity closes.
        finish();
    }
    @Override
    public void onResp(BaseResp resp) {
        // Null for non-auth responses, which then fail the check below and send no broadcast.
        SendAuth.Resp authResp = resp instanceof SendAuth.Resp ? (SendAuth.Resp) resp : null;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Successful responses with any other state send nothing, and the activity just
                // finishes.
                if (authResp != null && authResp.state.equals("WX_LOGIN")) {
                    // Exchange the auth code for an access token
                    if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                        // The one-time auth code is what the token request exchanges.
                        final String code = authResp.code;
                        getAccess_token(code);

                    } else {
                        // A "WX_LOGIN" success that is not a send-auth command is reported as
                        // empty credentials.
                        Intent WXIntent = new Intent("com.lannomex.ACTION_WX_GET_ACCESS_TOKEN");
                        WXIntent.putExtra("access_token", "");
                        WXIntent.putExtra("unionid", "");
                        // setPackage limits delivery to this app's own receivers.
                        WXIntent.setPackage(App.application.getPackageName());
                        App.application.sendBroadcast(WXIntent);
                    }

                }
                break;
            default:
                Log.e("my", "WX onResp:"+resp.errCode);
                // Any non-OK errCode still broadcasts, so a receiver registered for the action
                // gets a reply.
                Intent WXIntent = new Intent("com.lannomex.ACTION_WX_GET_ACCESS_TOKEN");
                WXIntent.putExtra("access_token", "");
                WXIntent.putExtra("unionid", "");
                WXIntent.setPackage(App.application.getPackageName());
                App.application.sendBroadcast(WXIntent);
                break;
        }

        // The token callbacks broadcast through App.application, so they do not rely on this
        // activity still existing.
        finish();
    }

    private void getAccess_token(String code){
        WXGetAccessTokenRequest request = new WXGetAccessTokenRequest();
        // The arguments are app id, secret, auth code and the OAuth2 grant type
        // "authorization_code".
        request.execute("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", code, "authorization_code", new WXGetAccessTokenRequest.Callback() {

            @Override
            public void onSuccess(String access_token, String unionid) {
                Intent WXIntent = new Intent("com.lannomex.ACTION_WX_GET_ACCESS_TOKEN");
                WXIntent.putExtra("access_token", access_token);
                WXIntent.putExtra("unionid", unionid);
                WXIntent.setPackage(App.application.getPackageName());
                App.application.sendBroadcast(WXIntent);
            }

            @Override
            public void onError(int code) {
                // Broadcast empty credentials on failure
                Intent WXIntent = new Intent("com.lannomex.ACTION_WX_GET_ACCESS_TOKEN");
                // The int error code is not forwarded, so receivers see the same empty pair as for
                // a cancelled login.
                WXIntent.putExtra("access_token", "");
                WXIntent.putExtra("unionid", "");
                WXIntent.setPackage(App.application.getPackageName());
                App.application.sendBroadcast(WXIntent);
            }
        });
    }
}
