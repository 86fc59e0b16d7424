/*
 * Holds one app-wide Retrofit and OkHttp setup for the app's HTTP calls and chooses the base URL
 * they go to. initContext must run first: it stores the Context, passes it to HttpMethods and
 * builds the client and the Retrofit builder. cutoverService then sets the base URL and builds the
 * Retrofit that getRetrofit returns. The debug or release choice is kept both in memory (httpMode,
 * hostApi) and in shared preferences, and getHttpMode brings the two together. Every request
 * through the built client passes the interceptor, which adds shared identity and app query
 * parameters, and toSubscribe runs a call on an io thread and delivers results on the main thread.
 */
package com.cydara.http;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.cydara.entity.HttpMode;
import com.cydara.subscribers.ProgressSubscriber;
import com.cydara.utils.HttpUtils;
import com.cydara.utils.MD5;
import com.cydara.utils.SharedPrefreUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpSender {
    /**
     * Preference keys for the stored mode flag, where "0" means debug, and for the debug host
     * string. setMode(String, String) writes them and getHttpMode reads them.
     */
    public static final String KEY_HTTPMODE = "http_mode";
    public static final String KEY_HTTPDEBUG_HOST = "http_debug_host";
    /**
     * Seconds, used alike for the connect, read and write timeouts in initHttp.
     */
    private static final int DEFAULT_TIMEOUT = 10;

    /**
     * The instance can send requests only after initContext and cutoverService have run.
     */
    public static HttpSender getInstance() {
        return HttpSenderHolder.INSTANCE;
    }

    /**
     * Null until initContext. The interceptor, getHttpMode and setMode(String, String) all use it,
     * so they need initContext to have run first.
     */
    private Context context;

    /**
     * Null until cutoverService builds it. Each cutoverService call replaces it, so a caller that
     * kept an older Retrofit keeps the older base URL.
     */
    private Retrofit retrofit;
    private Retrofit.Builder retrofitBuilder;

    private OkHttpClient.Builder httpBuilder;

    /**
     * Starts as RELEASE, and getHttpMode falls back to it when no mode is stored. In DEBUG,
     * cutoverService uses hostApi and ignores its argument.
     */
    private HttpMode httpMode = HttpMode.RELEASE;
    private String hostApi;

    /**
     * Added to the client in initHttp, so every request through that client is rewritten by
     * addPublicParameter before it is sent.
     */
    private Interceptor httpInterceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request request = addPublicParameter(chain.request());
            return chain.proceed(request);
        }
    };

    /**
     * 用于打印一个序列号对应的接口请求，主要用在调试接口的时候
     */
    private String httpSerialNumber = "";

    /**
     * Order matters: HttpMethods gets the Context before initHttp builds the client whose
     * interceptor reads it. Calling this again replaces the builders, but an already built
     * retrofit stays in use until cutoverService runs.
     */
    public void initContext(Context context) {
        this.context = context;

        HttpMethods.getInstance().initContext(context);

        initHttp();
    }

    private void initHttp() {
        // The client is built from this builder only once, when retrofitBuilder is made. Any
        // change to httpBuilder after that never reaches the client Retrofit uses.
        httpBuilder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(httpInterceptor)
                .retryOnConnectionFailure(true);

        // No baseUrl is set yet, and Retrofit.Builder.build throws without one, so cutoverService
        // must set it before the first build. Gson parses response bodies into the result types,
        // and the RxJava2 adapter lets HttpService methods return Observables.
        retrofitBuilder = new Retrofit.Builder()
                .client(httpBuilder.build())
                // 添加Gson转换器
                .addConverterFactory(GsonConverterFactory.create())
                // 添加Rx适配器
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }


    /**
     * Reading the mode also applies it. With a stored mode of "0" and a non-empty host, the
     * in-memory mode becomes DEBUG with the first "|"-separated part as host. For example, a
     * stored host "A|B" gives hostApi "A" and the domain list [A, B], while a host without "|"
     * sets hostApi only. Any other stored value returns RELEASE without touching the fields.
     */
    public HttpMode getHttpMode() {
        String httpMode = SharedPrefreUtils.getInstance().getHttpMode(context, KEY_HTTPMODE);
        String tempHost = SharedPrefreUtils.getInstance().getHttpMode(context, KEY_HTTPDEBUG_HOST);
        HttpMode currentMode;
        if(TextUtils.isEmpty(httpMode)){
            currentMode = this.httpMode;
        }else{
            //0是测试模式(有可能是域名也可能是ip), 其他是发布模式
            if(httpMode.equals("0") && !TextUtils.isEmpty(tempHost)){
                setMode(HttpMode.DEBUG, tempHost.split("\\|")[0]);//供传输域名
                if (tempHost.contains("|")) {
                    String[] ipsList = tempHost.split("\\|");
                    List<String> iplistStr = new ArrayList<>(Arrays.asList(ipsList));
                    setDomainNames(iplistStr);
                }
                currentMode = HttpMode.DEBUG;
            }else{
                currentMode = HttpMode.RELEASE;
            }
        }
        return currentMode;
    }

    /**
     * Changes memory only and takes effect at the next cutoverService call.
     */
    public HttpSender setMode(HttpMode httpMode, String host) {
        this.httpMode = httpMode;
        hostApi = host;
        return this;
    }

    /**
     * Only persists the two values; the in-memory mode stays as it is until getHttpMode next reads
     * them back.
     */
    public HttpSender setMode(String httpMode, @Nullable String tempHost) {
        SharedPrefreUtils.getInstance().putHttpMode(context, KEY_HTTPMODE, httpMode);
        SharedPrefreUtils.getInstance().putHttpMode(context, KEY_HTTPDEBUG_HOST, tempHost);
        return this;
    }

    /**
     * Resets memory only. If the stored mode is still "0" with a host, the next getHttpMode
     * switches back to DEBUG.
     */
    public HttpSender closeDebugMode(){
        this.httpMode = HttpMode.RELEASE;
        return this;
    }

    public HttpSender setDomainNames(List<String> domainNames) {
        ServicePath.getInstance().setCloud_links_Service(domainNames);
        return this;
    }

    /**
     * Either branch builds a fresh Retrofit that replaces the previous one. If initContext has not
     * run, retrofitBuilder is null and this call fails.
     */
    public void cutoverService(String service) {
        if (HttpMode.DEBUG == httpMode) {
            retrofitBuilder.baseUrl(hostApi);
        } else {
            /**
             * 替换请求域名
             */
            retrofitBuilder.baseUrl(service);
        }
        retrofit = retrofitBuilder.build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }


    /**
     * doOnSubscribe sits above subscribeOn, so onSubscriberStart runs on the io thread that
     * performs the subscription, before the request starts. The request also runs on io, and the
     * subscriber's callbacks arrive on the main thread.
     */
    public <T> void toSubscribe(Observable<T> o, ProgressSubscriber<T> s) {
        o.doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                s.onSubscriberStart();
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }


    /**
     * 加入公共参数
     */
    private Request addPublicParameter(Request request) {
        // Each value is read from preferences on every request, so a newly stored token or session
        // is used by the next call. addQueryParameter appends rather than replaces, so a name the
        // request already carries ends up twice in the URL.
        okhttp3.HttpUrl httpUrl = request.url();
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder()
                .addQueryParameter("AppID", SharedPrefreUtils.getInstance()
                        .getStringData(context, "HTTP_APPID"))
                .addQueryParameter("AppToken", SharedPrefreUtils.getInstance()
                        .getStringData(context, "HTTP_APPTOKEN"))
                .addQueryParameter("Language", HttpUtils.getLanguage(context))
                .addQueryParameter("AppOS", "3")
                .addQueryParameter("AppName", context.getPackageName())
                .addQueryParameter("AppVersion", HttpUtils.getBitProcessingVersion(context))
                .addQueryParameter("PackageName", context.getPackageName())
                .addQueryParameter("ApiVersion", "1");
        urlBuilder.addQueryParameter("UserID", SharedPrefreUtils.getInstance().getStringData(context, "HTTP_USERID"));
        urlBuilder.addQueryParameter("SessionID", SharedPrefreUtils.getInstance().getStringData(context, "HTTP_SESSIONID"));

        // Whether Token and JavaApiVersion are added depends on the service hub's mark, read on
        // every request.
        if (6 == HttpMethods.getInstance().getServiceHub().getMark()) {//服务标识为6时额外加上Token参数
            urlBuilder.addQueryParameter("Token", SharedPrefreUtils.getInstance().getStringData(context, "TOKEN"));
            //javaapi版本
            urlBuilder.addQueryParameter("JavaApiVersion", "V1");
        }
        // httpSerialNumber is empty until setHttpSerialNumber stores a digest, so logging happens
        // only for that chosen serial. The logged copy drops AppToken, SessionID and Token, while
        // the URL that is sent keeps them.
        if ("15AC56B9D04278CE86D888BE52667ABF".equals(httpSerialNumber)) {//打印某个接口的数据
            // 打印时去掉令牌和会话参数
            HttpUrl logUrl = urlBuilder.build().newBuilder()
                    .removeAllQueryParameters("AppToken")
                    .removeAllQueryParameters("SessionID")
                    .removeAllQueryParameters("Token")
                    .build();
            Log.e("httpsender", "\n\n------------------------------------\n\n" + logUrl + "\n\n------------------------------------\n\n");
        }
        // Method and body carry over unchanged, so multipart uploads keep their parts and only the
        // URL changes.
        return request.newBuilder()
                .method(request.method(), request.body())
                .url(urlBuilder.build())
                .build();
    }

    /**
     * The instance is created when getInstance first touches this class, and JVM class
     * initialization runs that step once.
     */
    private static class HttpSenderHolder {
        private static final HttpSender INSTANCE = new HttpSender();
    }

    /**
     * 设置接口序列号
     */
    public void setHttpSerialNumber(String httpSerialNumber) {
        // Stores the digest string of the given serial, which addPublicParameter compares against
        // a fixed value.
        this.httpSerialNumber = new MD5().getMD5ofStr(httpSerialNumber);
    }
}
