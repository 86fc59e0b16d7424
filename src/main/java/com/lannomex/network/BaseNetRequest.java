package com.lannomex.network;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.lannomex.global.App;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * A server request run off the main thread: request() builds and posts it, onPostEnd() gets
 * the answer on the main thread. doPost tries the servers of the queue in turn until one answers.
 */
public abstract class BaseNetRequest {
    public static final String TAG = "BaseNetRequest";
    /**
     * What the requests saw (server, path, answer or failure), shown when a sign-in fails.
     */
    public static String testresult = "";
    protected List<String> serverQueue = new ArrayList<String>();
    protected int serverQueueIndex = 0;
    private String requestServer;

    public static class RequestParam {
    }

    public class NetTask extends AsyncTask<Object, Object, String> {
        RequestParam param;

        public NetTask(RequestParam param) {
            this.param = param;
        }

        @Override
        protected String doInBackground(Object... params) {
            initRequestServerQueue();
            return request(param);
        }

        @Override
        protected void onPostExecute(String result) {
            JSONObject jObject;
            try {
                jObject = new JSONObject(result);
            } catch (Exception e) {
                // no server answered: the callers report -1
                jObject = new JSONObject();
            }
            onPostEnd(jObject);
        }
    }

    /**
     * The answer's error_code (an exception when it has none); 23, an expired session, is also
     * broadcast as com.lannomex.SESSION_ID_ERROR.
     */
    protected static int errorCode(JSONObject jObject) throws Exception {
        int result = Integer.parseInt(jObject.getString("error_code"));
        if (result == OldNet.SESSION_ID_ERROR) {
            App.application.sendBroadcast(new Intent("com.lannomex.SESSION_ID_ERROR"));
        }
        return result;
    }

    protected void initRequestServerQueue() {
        serverQueue.clear();
        serverQueueIndex = 0;
        for (String server : OldNet.servers()) {
            serverQueue.add(server);
        }
        setRequestServer(serverQueue.get(serverQueueIndex));
    }

    protected void setRequestServer(String server) {
        requestServer = server;
    }

    /**
     * Posts to the servers of the queue in turn; the first answer, or "" when none answered.
     */
    protected String doPost(List<NameValuePair> params, String uri) {
        while (true) {
            try {
                String answer = httpPost(requestServer + uri, params);
                testresult += requestServer + uri + ": " + answer + "\n";
                int code = new JSONObject(answer).optInt("error_code", 0);
                if (code != 1 && code != 29 && code != OldNet.UNKNOWN_ERROR) {
                    return answer;
                }
            } catch (Exception e) {
                Log.e(TAG, "request failed: " + requestServer + uri + " " + e);
                testresult += requestServer + uri + ": " + e + "\n";
            }
            if (++serverQueueIndex >= serverQueue.size()) {
                return "";
            }
            setRequestServer(serverQueue.get(serverQueueIndex));
        }
    }

    /**
     * One HTTP post of url-encoded parameters; the body of a 200 answer, else an exception.
     */
    private static String httpPost(String url, List<NameValuePair> params) throws Exception {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        HttpClient httpClient = new DefaultHttpClient();
        try {
            httpClient.getParams().setParameter("http.connection.timeout", 10 * 1000);
            httpClient.getParams().setParameter("http.socket.timeout", 10 * 1000);
            HttpResponse httpResp = httpClient.execute(httpPost);
            int http_code = httpResp.getStatusLine().getStatusCode();
            if (http_code != 200) {
                throw new Exception("HTTP " + http_code);
            }
            return EntityUtils.toString(httpResp.getEntity(), "UTF-8");
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    protected abstract String request(RequestParam param);

    protected abstract void onPostEnd(JSONObject jObject);
}
