/*
 * Exchanges an OAuth code for a WeChat access token by posting appid, secret, code and grant_type
 * to sns/oauth2/access_token, and reports either the token with its unionid or an error code
 * through a Callback. It replaces the base server queue with a single server, taken from the
 * lannomex.wx.server property when that is set.
 */
package com.lannomex.network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 获取微信access_token
 */

public class WXGetAccessTokenRequest extends BaseNetRequest {
    public interface Callback {
        public void onError(int errorCode);
        public void onSuccess(String accessToken, String unionid);
    }

    class WxGetTokenParam extends RequestParam {
        String appid;
        String secret;
        String code;
        String grant_type;
    }

    public Callback mCallback;
    /**
     * Set on the first execute and never cleared, so each instance sends one request and later
     * calls are ignored.
     */
    boolean isExecute = false;

    protected static final String[] servers = {
            "https://api.weixin.qq.com/"
    };

    public WXGetAccessTokenRequest () {
    }

    /**
     * Leaves serverQueue holding exactly one server, and resetting the index to 0 points
     * setRequestServer at that entry.
     */
    @Override
    protected void initRequestServerQueue() {
        serverQueue.clear();
        serverQueueIndex = 0;
        serverQueue.add(System.getProperty("lannomex.wx.server", servers[0]));
        setRequestServer(serverQueue.get(serverQueueIndex));
    }

    public void execute(String appid, String secret, String code, String grant_type, Callback cb) {
        if ( !isExecute ) {
            isExecute = true;
            mCallback = cb;
            WxGetTokenParam param = new WxGetTokenParam();
            param.appid = appid;
            param.secret = secret;
            param.code = code;
            param.grant_type = grant_type;
            new NetTask(param).execute();
        }
    }

    @Override
    protected String request(BaseNetRequest.RequestParam param) {
        WxGetTokenParam tokenParam = (WxGetTokenParam)param;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", tokenParam.appid));
        params.add(new BasicNameValuePair("secret", tokenParam.secret));
        params.add(new BasicNameValuePair("code", tokenParam.code));
        params.add(new BasicNameValuePair("grant_type", tokenParam.grant_type));
        return doPost(params, "sns/oauth2/access_token");
    }

    @Override
    protected void onPostEnd(JSONObject jObject) {
        try {
            // 错误返回中没有 unionid 和 access_token，需先检查 errcode
            if (jObject.has("errcode")) {
                    mCallback.onError(jObject.getInt("errcode"));
            } else {
                // trim strips surrounding whitespace. A reply without unionid or access_token, or
                // with a non-integer errcode, throws and is reported below as onError(-1).
                String unionid = jObject.getString("unionid").trim();
                String access_token = jObject.getString("access_token").trim();
                mCallback.onSuccess(access_token, unionid);
            }
        }catch (Exception e) {
            mCallback.onError(-1);
        }
    }
}
