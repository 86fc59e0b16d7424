package com.lannomex.p2pcoreback.network;

import android.content.Context;
import android.util.Log;

import com.cydara.utils.MD5;
import com.lannomex.network.OldNet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The account requests (sign-in, sign-out, registration) over OldNet's server list: a failed
 * request moves on to the next server and answers 998 (retry), 999 once every server failed.
 */
public class NetManager {
    public static final String TAG = "NetManager";
    private static NetManager manager;

    public static synchronized NetManager getInstance(Context context) {
        if (manager == null) {
            manager = new NetManager();
        }
        return manager;
    }

    /**
     * Posts through OldNet, which moves on to the next server when one fails: the answer, or
     * error_code 998 / 999 when it failed.
     */
    public JSONObject doPost(List<NameValuePair> params, String uri) {
        try {
            return new JSONObject(OldNet.getInstance().doPost(params, uri));
        } catch (Exception e) {
            Log.e(TAG, "request failed: " + uri + " " + e);
            return new JSONObject();
        }
    }

    /**
     * An account ID ("0" and digits) as the server takes it: parseInt(id) | 0x80000000.
     */
    private static String wireId(String id) {
        return String.valueOf(Integer.parseInt(id) | 0x80000000);
    }

    private static String accountId(String wireId) {
        return "0" + (Integer.parseInt(wireId) & 0x7fffffff);
    }

    /**
     * Signs in with an e-mail, phone number or account ID.
     */
    public JSONObject login(String username, String password) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("User", username.matches("0[0-9]+") ? wireId(username) : username));
        params.add(new BasicNameValuePair("Pwd", new MD5().getMD5ofStr(password)));
        params.add(new BasicNameValuePair("VersionFlag", "1"));
        return doPost(params, "Users/LoginCheck.ashx");
    }

    public static LoginResult createLoginResult(JSONObject jObject) {
        LoginResult result = new LoginResult();
        result.error_code = jObject.optString("error_code", String.valueOf(OldNet.UNKNOWN_ERROR));
        if (result.error_code.equals("0")) {
            result.contactId = accountId(jObject.optString("UserID"));
            result.rCode1 = jObject.optString("P2PVerifyCode1");
            result.rCode2 = jObject.optString("P2PVerifyCode2");
            result.phone = jObject.optString("PhoneNO");
            result.email = jObject.optString("Email");
            result.sessionId = jObject.optString("SessionID");
            result.countryCode = jObject.optString("CountryCode");
        }
        return result;
    }

    /**
     * Signs out; the error code (998: retry).
     */
    public int exit_application(String threeNum, String sessionId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("UserID", wireId(threeNum)));
        params.add(new BasicNameValuePair("SessionID", sessionId));
        return doPost(params, "Users/Logout.ashx").optInt("error_code", OldNet.UNKNOWN_ERROR);
    }

    /**
     * Registers an account with an e-mail address (or a phone number when it has no '@').
     */
    public JSONObject register(String email, String pwd, String rePwd) {
        boolean isEmail = email.contains("@");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("VersionFlag", "1"));
        params.add(new BasicNameValuePair("Email", isEmail ? email : ""));
        params.add(new BasicNameValuePair("PhoneNO", isEmail ? "" : email));
        params.add(new BasicNameValuePair("Pwd", new MD5().getMD5ofStr(pwd)));
        params.add(new BasicNameValuePair("RePwd", new MD5().getMD5ofStr(rePwd)));
        params.add(new BasicNameValuePair("IgnoreSafeWarning", "1"));
        return doPost(params, "Users/RegisterCheck.ashx");
    }

    public static RegisterResult createRegisterResult(JSONObject jObject) {
        RegisterResult result = new RegisterResult();
        result.error_code = jObject.optString("error_code", String.valueOf(OldNet.UNKNOWN_ERROR));
        if (result.error_code.equals("0")) {
            result.contactId = accountId(jObject.optString("UserID"));
        }
        return result;
    }
}
