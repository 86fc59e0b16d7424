/*
 * Sends a third-party sign-in (option, platform type, union ID, user, password and store ID) to
 * Users/ThirdLogin.ashx through BaseNetRequest's server fallback. On error_code 0, onPostEnd
 * passes the account data to the callback. The two P2P verify codes, UserID and SessionID must be
 * present, while phone and email may be absent. Any other code goes to onError, and -1 covers a
 * missing code, a missing required field or no answer at all.
 */
package com.lannomex.network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Signs in with a third-party (WeChat) union ID: the server keeps an account per union ID.
 */
public class WXLoginRequest extends BaseNetRequest {
    public interface Callback {
        public void onError(int errorCode);
        public void onSuccess(String rCode1, String rCode2, String mobile, String email, String contectId,
                              String sessionId);
    }

    class WXLoginParam extends RequestParam {
        String option;
        String platformType;
        String unionId;
        String user;
        String userPwd;
        String storeId;
    }

    public Callback mCallback;
    /**
     * Set by the first execute and not reset here, so one instance performs at most one sign-in.
     */
    boolean isExecute = false;

    public void execute(String option, String platformType, String unionId, String user, String userPwd,
                        String storeId, Callback cb) {
        if (!isExecute) {
            isExecute = true;
            mCallback = cb;
            WXLoginParam param = new WXLoginParam();
            param.option = option;
            param.platformType = platformType;
            param.unionId = unionId;
            param.user = user;
            param.userPwd = userPwd;
            param.storeId = storeId;
            new NetTask(param).execute();
        }
    }

    @Override
    protected String request(RequestParam param) {
        WXLoginParam p = (WXLoginParam) param;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("Option", p.option));
        params.add(new BasicNameValuePair("PlatformType", p.platformType));
        params.add(new BasicNameValuePair("UnionID", p.unionId));
        params.add(new BasicNameValuePair("User", p.user));
        params.add(new BasicNameValuePair("UserPwd", p.userPwd));
        params.add(new BasicNameValuePair("StoreID", p.storeId));
        return doPost(params, "Users/ThirdLogin.ashx");
    }

    @Override
    protected void onPostEnd(JSONObject jObject) {
        try {
            int result = errorCode(jObject);
            if (result == 0) {
                // The user ID arrives with its top bit set; masking with 0x7fffffff clears it and
                // a "0" is prefixed, e.g. "-2147483643" becomes 5 and then "05". optString yields
                // "" for a missing phone or email. A missing verify code, UserID or SessionID
                // throws instead and ends in onError(-1).
                mCallback.onSuccess(jObject.getString("P2PVerifyCode1"), jObject.getString("P2PVerifyCode2"),
                        jObject.optString("PhoneNO"), jObject.optString("Email"),
                        "0" + (Integer.parseInt(jObject.getString("UserID")) & 0x7fffffff),
                        jObject.getString("SessionID"));
            } else {
                mCallback.onError(result);
            }
        } catch (Exception e) {
            mCallback.onError(-1);
        }
    }
}
