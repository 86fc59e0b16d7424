/*
 * Posts URL-encoded forms to one server from a list, moves to the next server when a post fails,
 * and fetches the user's device list on a background thread. getInstance creates the shared
 * instance and picks a random starting server. doPost keeps the current server, its index and a
 * failure count as state shared by all callers, guarded by its synchronized modifier. Failures
 * inside the HTTP exchange come back as a JSON answer with error_code SERVER_CHANGE or
 * UNKNOWN_ERROR rather than as exceptions. getDevicesAll repeats its post while it gets
 * SERVER_CHANGE, then hands the parsed result to its callback on the main thread.
 */
package com.lannomex.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.p2p.core.P2PHandler;
import com.lannomex.db.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OldNet {
    public static final String TAG = "Net";
    /** The servers: the setting lannomex.servers (a comma list), else the default list. */
    static String[] servers() {
        // The property is read and split on every call, so a change takes effect at the next
        // lookup; entries are joined to the request path with no separator, so each needs its
        // trailing slash.
        return System.getProperty("lannomex.servers", "http://p2p-server1.example/,http://p2p-server2.example/").split(",");
    }
    private static OldNet manager = null;
    private String currentServer;
    /**
     * Index of currentServer within servers(); doPost wraps it back to 0 when it runs past the
     * end.
     */
    private int serverIndex = 0;
    public static final int UNKNOWN_ERROR = 999;
    public static final int SERVER_CHANGE = 998;
    /**
     * Consecutive failed posts since the last success or the last full round of servers; once it
     * exceeds the server count the next failure returns UNKNOWN_ERROR and the count starts over.
     */
    private int reconnectCount = 0;
    public static final int SESSION_ID_ERROR = 23;
    /**
     * Bound to the main looper, so the callbacks posted by getDevicesAll run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized OldNet getInstance() {
        if (manager == null) {
            synchronized (OldNet.class) {
                manager = new OldNet();
                manager.initServers();
            }
        }
        return manager;
    }

    private void initServers() {
        randomServer();
    }

    /**
     * Used at start, after each successful post and after a full round of failures, so the next
     * request can go to any server in the list.
     */
    private void randomServer() {
        Random random = new Random();
        serverIndex = random.nextInt(servers().length);
        currentServer = servers()[serverIndex];
    }

    /**
     * Posts params as UTF-8 form data to currentServer plus uri with 10-second connect and read
     * timeouts. Only an HTTP 200 whose body is JSON with an error_code other than 1, 29,
     * SERVER_CHANGE and UNKNOWN_ERROR counts as success, and that body is returned unchanged.
     */
    public synchronized String doPost(List<NameValuePair> params, String uri) throws Exception {
        Log.e(TAG, "dopost:" + uri + " server:" + currentServer);
        HttpPost httpPost = new HttpPost(currentServer + uri);
        HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
        httpPost.setEntity(entity);
        String answer = "";
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter("http.connection.timeout",
                10 * 1000);
        httpClient.getParams().setParameter("http.socket.timeout", 10 * 1000);
        try {
            HttpResponse httpResp = httpClient.execute(httpPost);
            int http_code = httpResp.getStatusLine().getStatusCode();
            if (http_code == 200) {
                answer = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
                Log.e(TAG, "original http:" + answer);
                try {
                    JSONObject jobj = new JSONObject(answer);
                    int error_code = jobj.getInt("error_code");
                    // These codes, like a body that is not JSON or has no error_code, are treated
                    // as a failed post so the server is switched below.
                    if (error_code == 1 || error_code == 29 || error_code == SERVER_CHANGE || error_code == UNKNOWN_ERROR) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    throw new Exception();
                }
                // 请求成功，随机选择服务器
                randomServer();
                reconnectCount = 0;
            } else {
                //请求失败
                Log.e(TAG, "HttpPost request failed:" + http_code);
                throw new Exception();
            }
        } catch (Exception e) {
            reconnectCount++;
            // With two servers, the first and second failures in a row step to the next server and
            // return SERVER_CHANGE; the third exceeds the count, so a random server is picked, the
            // count resets and UNKNOWN_ERROR is returned.
            if (reconnectCount <= servers().length) {
                serverIndex++;
                if (serverIndex >= servers().length) {
                    serverIndex -= servers().length;
                }
                currentServer = servers()[serverIndex];
                Log.e(TAG, "change server:" + currentServer);
                // A built answer, so callers parse the same JSON shape for every outcome.
                answer = "{\"error_code\":" + SERVER_CHANGE + "}";
            } else {
                // 重连次数超过服务器数量
                randomServer();
                reconnectCount = 0;
                answer = "{\"error_code\":" + UNKNOWN_ERROR + "}";
            }
        }
        // A new client is created on each call, so its connections are closed before returning.
        httpClient.getConnectionManager().shutdown();
        return answer;
    }

    /**
     * Runs the fetch on a new thread; the callback's methods are invoked only from runnables
     * posted to the main thread.
     */
    public void getDevicesAll(final String userId, final String sessionId, final GetAllDeviceCallback callback) {
        new Thread() {
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Same bit-31 encoding of the user id as the other requests; a non-numeric userId
                // throws and is reported as UNKNOWN_ERROR by the outer catch.
                params.add(new BasicNameValuePair("UserID", String
                        .valueOf(Integer.parseInt(userId) | 0x80000000)));
                params.add(new BasicNameValuePair("SessionID", sessionId));
                params.add(new BasicNameValuePair("Type", "0"));
                try {
                    boolean needReconnect = true;
                    // Repeats the post while doPost answers SERVER_CHANGE; for a single caller
                    // this ends after at most one more failure than there are servers, when doPost
                    // returns UNKNOWN_ERROR instead.
                    while ( needReconnect ) {
                        final JSONObject jObject = new JSONObject(doPost(params, "Users/GetFriendList.ashx"));
                        Log.e(TAG, jObject.toString());
                        final int result = jObject.getInt("error_code");
                        if ( result == SERVER_CHANGE ) {
                            needReconnect = true;
                        }else {
                            needReconnect = false;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Code 13 is delivered as an empty device list, not as an
                                    // error.
                                    if ( result == 13 ) {
                                        callback.onCallback(new ArrayList<Contact>());
                                    }
                                    else if ( result != 0 ) {
                                        callback.onError(result);
                                    }else {
                                        try {
                                            List<Contact> datas = new ArrayList<Contact>();
                                            // FSL is split into groups by ';' and each group into
                                            // entries by ','. The first entry of each group is
                                            // skipped, and each later entry is split by '&' into
                                            // fields: index 0 is the id, index 2 the name and
                                            // index 5 the encrypted password. For example
                                            // "g,a&x&Cam&y&z&P" yields one contact with id a, name
                                            // Cam and a password decrypted from P.
                                            String jsonData = jObject.getString("FSL");
                                            String[] groups = jsonData.split(";");
                                            for (int i = 0; i < groups.length; i++) {
                                                String[] groupEntries = groups[i]
                                                        .split(",");
                                                int count = groupEntries.length - 1;
                                                for (int j = 0; j < count; j++) {
                                                    String[] deviceFields = groupEntries[j + 1]
                                                            .split("&");
                                                    String contactId = deviceFields[0];
                                                    String contactName = deviceFields[2];
                                                    String contactPwd = deviceFields[5];

                                                    Contact contact = new Contact();
                                                    contact.contactId = contactId;
                                                    contact.contactName = contactName;
                                                    // Decrypted with the user id, the same input
                                                    // ModifyDevicePwdRequest uses to encrypt a password
                                                    // before sending it.
                                                    contact.contactPassword = P2PHandler.getInstance()
                                                            .HTTPDecrypt(
                                                                    userId, contactPwd,
                                                                    32);
                                                    datas.add(contact);
                                                }
                                            }
                                            callback.onCallback(datas);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            callback.onError(UNKNOWN_ERROR);
                                        }
                                    }
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(UNKNOWN_ERROR);
                        }
                    });
                }
            }
        }.start();
    }

    public interface GetAllDeviceCallback {
        public void onCallback(List<Contact> datas);

        public void onError(int errorCode);
    }
}
