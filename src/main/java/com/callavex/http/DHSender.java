/*
 * Wraps a set of Retrofit service interfaces behind one process-wide object, so app code can send
 * account, group, upload/download, push-binding, doorbell and door-lock requests with one call
 * each. Each request method follows the same path. cutoverService points the shared Retrofit
 * instance at the base URL that request needs, the matching service interface builds an
 * Observable, and toSubscribe runs it on an IO thread and delivers the result to a
 * DHProgressSubscriber on the Android main thread. The two file uploads first return early with an
 * error when the local file is missing. An OkHttp interceptor appends common query parameters,
 * read from shared preferences and the Context, to every outgoing request, so initContext must be
 * called before the first request runs.
 */
package com.callavex.http;

import android.content.Context;
import android.util.Log;

import com.callavex.http.service.DHBlelockService;
import com.callavex.http.service.DHDoorbellService;
import com.callavex.http.service.DHService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.cydara.utils.HttpUtils;
import com.cydara.utils.MD5;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One instance is reached through getInstance. It holds mutable Retrofit and service fields that
 * cutoverService swaps, so all callers share whichever base URL was selected last.
 */
public class DHSender {
    private static final String TAG = "DHSender";
    private Context context;
    /**
     * Read once from a system property when the class loads, falling back to the literal address.
     * Changing the property later has no effect here. Most account, group, doorbell and lock calls
     * use this base URL.
     */
    private static final String DOORBELL_HTTP_URL = System.getProperty("callavex.http.url", "http://203.0.113.1:8090");//正式环境路网址
    /**
     * Base URL for file uploads and downloads: head images, audio, app update files and generic
     * files.
     */
    private static final String DOORBELL_HTTP_FILE_URL = System.getProperty("callavex.file.url", "http://203.0.113.1:81");//下载图片http地址
    /**
     * Base URL used only by bindingPushToken and unbindALiPush.
     */
    private static final String DOORBELL_PUSH_URL = System.getProperty("callavex.push.url", "http://203.0.113.2:89");//信鸽推送http地址
    /**
     * Current Retrofit instance, replaced each time cutoverService switches base URL.
     */
    private Retrofit retrofit;
    /**
     * Kept so cutoverService can change only the base URL and rebuild, reusing the same converter,
     * call adapter and OkHttp client.
     */
    private Retrofit.Builder retrofitBuilder;

    /**
     * The three service proxies are created from the current retrofit and are always recreated
     * together, so they point at the same base URL.
     */
    private DHService service;
    private DHBlelockService blelockService;
    private DHDoorbellService doorbellService;
    /**
     * Carries the interceptors and timeouts. The client is built from it once in the constructor
     * and shared by every Retrofit that cutoverService rebuilds.
     */
    private OkHttpClient.Builder httpBuilder;
    /**
     * Base URL the service fields were last built for by cutoverService. It starts empty, so the
     * first request always rebuilds once, even though the constructor already targeted
     * DOORBELL_HTTP_URL.
     */
    private String nowHttpUrl = "";
    /**
     * Hashes passwords in login, phoneRigster, pwdReset and pwdModify before they are sent.
     */
    private MD5 md5;

    //连接超时时间
    private static final int DEFAULT_CONNECT_TIMEOUT = 10;
    //读操作超时时间
    private static final int DEFAULT_READ_TIMEOUT = 60;
    //写操作超时时间
    private static final int DEFAULT_WRITE_TIMEOUT = 60;

    /**
     * Instance field initializers, including httpInterceptor, run before this constructor body, so
     * the interceptor is already assigned when it is added below.
     */
    public DHSender() {
        //设置请求log的拦截器
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Logging is installed but set to NONE, so nothing is printed until the level is raised.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Connect waits up to 10 s, and read and write up to 60 s each. With
        // retryOnConnectionFailure(false), OkHttp reports a failed connection to the subscriber
        // instead of quietly trying again.
        httpBuilder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(httpInterceptor)
                .retryOnConnectionFailure(false);
        // Added after httpInterceptor, so if logging is turned on it sees the request with the
        // public parameters already appended.
        httpBuilder.addInterceptor(httpLoggingInterceptor);
        // Gson turns response bodies into JsonObject or DHBaseResult, and the RxJava2 adapter lets
        // the service methods return Observable.
        retrofitBuilder = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpBuilder.build())
                .baseUrl(DOORBELL_HTTP_URL);
        retrofit = retrofitBuilder.build();
        // These first proxies target DOORBELL_HTTP_URL; cutoverService replaces them later as
        // needed.
        service = retrofit.create(DHService.class);
        doorbellService = retrofit.create(DHDoorbellService.class);
        blelockService = retrofit.create(DHBlelockService.class);
        md5 = new MD5();
    }

    /**
     * Holder idiom. INSTANCE is created the first time getInstance touches this nested class, and
     * JVM class initialisation makes that creation happen once even under concurrent first calls.
     */
    private static class DHSenderHolder {
        private static final DHSender INSTANCE = new DHSender();
    }

    public static DHSender getInstance() {
        return DHSenderHolder.INSTANCE;
    }

    /**
     * Must run before any request is sent, because addPublicParameter reads preferences, the
     * package name and the language through this context. The singleton keeps this reference for
     * its whole lifetime.
     */
    public void initContext(Context context) {
        this.context = context;
    }

    /**
     * 处理请求的拦截器
     */
    private Interceptor httpInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException { //重新拼装请求参数
            // Runs on the OkHttp call thread for every request made through any of the three
            // services, and rewrites the request before it reaches the network.
            Request request = addPublicParameter(chain.request());
            return chain.proceed(request);
        }
    };

    /**
     * Copies the request URL and appends fappversion, fipaddr, fplatform, fpkname, fapplan and
     * then sessionid after whatever query the service method already built. Values are added as
     * already encoded, so existing percent escapes are kept rather than encoded again. Example: a
     * URL ending in ?faccount=a becomes
     * ?faccount=a&fappversion=…&fipaddr=…&fplatform=1&fpkname=…&fapplan=…&sessionid=….
     */
    private Request addPublicParameter(Request request) {
        HttpUrl.Builder builder = request.url().newBuilder()
                .addEncodedQueryParameter("fappversion", DHSharedPrefreUtils.getInstance().getStringData(context, "HTTP_FAPPVERSION"))
                .addEncodedQueryParameter("fipaddr", DHSharedPrefreUtils.getInstance().getStringData(context, "HTTP_FIPADDR"))
                .addEncodedQueryParameter("fplatform", "1")
                .addEncodedQueryParameter("fpkname", context.getPackageName())
                .addEncodedQueryParameter("fapplan", HttpUtils.getLanguage(context));
        //跳过登录 is_to_login
        boolean isToLogin = DHSharedPrefreUtils.getInstance().getBooleanData(context, "HTTP_IS_TO_LOGIN");
        // The stored session id is sent only when HTTP_IS_TO_LOGIN is true. Otherwise sessionid is
        // still added but empty, so the parameter appears on every request either way.
        if (isToLogin) {
            builder.addEncodedQueryParameter("sessionid", DHSharedPrefreUtils.getInstance().getStringData(context, "HTTP_SESSIONID"));
        } else {
            builder.addEncodedQueryParameter("sessionid", "");
        }
        // Method and body are carried over unchanged, so multipart uploads and form posts keep
        // their payloads. The Connection: close header asks the server to close the connection
        // after each response, so connections are not kept for reuse.
        return request.newBuilder()
                .method(request.method(), request.body())
                .addHeader("Connection", "close")
                .url(builder.build())
                .build();
    }

    /**
     * Common tail of every request method. Nothing goes over the network until subscribe at the
     * end, because the Observable returned by the Retrofit RxJava adapter is cold.
     */
    private <T> void toSubscribe(Observable<T> o, final DHProgressSubscriber<T> s) {
        // doOnSubscribe sits above subscribeOn, so onSubscriberStart runs on an IO scheduler
        // thread, not the main thread. The HTTP call also runs on IO, disposal is moved to IO by
        // unsubscribeOn, and only the delivered events are moved to the main thread by observeOn.
        o.doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                s.onSubscriberStart();
            }
        })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * Repoints all three services at url, rebuilding only when it differs from nowHttpUrl.
     * Example: login, then uploadUserHead, then login rebuilds three times
     * (empty→HTTP_URL→FILE_URL→HTTP_URL), while two logins in a row rebuild only for the first.
     */
    private void cutoverService(String url) {
        if (!nowHttpUrl.equals(url)) {
            nowHttpUrl = url;
            // Retrofit.Builder is mutable, so this baseUrl stays set on the builder. The
            // converter, call adapter and client added in the constructor remain in place for the
            // rebuild.
            retrofitBuilder.baseUrl(url);
            retrofit = retrofitBuilder.build();
            // The service fields are reassigned here, so an Observable must be created after this
            // method returns to use the new base URL.
            service = retrofit.create(DHService.class);
            doorbellService = retrofit.create(DHDoorbellService.class);
            blelockService = retrofit.create(DHBlelockService.class);
        }
    }

    /**
     * 登录
     *
     * @param faccount           登录账号（用户手机号、邮箱或微信号）
     * @param fpwd               用户密码md5加密
     * @param ftoken             推送Token
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void login(String faccount, String fpwd, String ftoken, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        // Switching first matters. The service proxy read on the next line must already point at
        // DOORBELL_HTTP_URL, or a preceding file or push call would leave the request aimed at
        // that other host.
        cutoverService(DOORBELL_HTTP_URL);
        // fpwd is run through getMD5ofStr here, so a caller that passed an already hashed value
        // would have it hashed a second time. Account and token go out as given.
        Observable<JsonObject> observable = service.login(faccount, md5.getMD5ofStr(fpwd), ftoken);
        // A new DHProgressSubscriber wraps the listener for this call only, and isNeedHandler is
        // handed straight to it.
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 获取手机验证码
     *
     * @param fcountrycode       国家编码（86中国、852香港、853澳门）
     * @param ftel               手机号码
     * @param freg               短信校验识别吗（01,用于获取注册验证码；02,用于获取设置密码短信；03,用于获取绑定手机号验证码）
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getPhoneSmsCode(String fcountrycode, String ftel, String freg, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        // fcountrycode, ftel and freg are forwarded unchanged; no checking of the phone number or
        // purpose code happens on this side.
        cutoverService(DOORBELL_HTTP_URL);
        Observable<DHBaseResult> observable = service.getPhoneSmsCode(fcountrycode, ftel, freg);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 校验手机验证码
     *
     * @param fcountrycode       国家编码（86中国、852香港、853澳门）
     * @param ftel               手机号码
     * @param fvcode             手机验证码
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void checkPhoneSmsCode(String fcountrycode, String ftel, String fvcode, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        // Only forwards the code the user typed. The outcome reaches the listener as a
        // DHBaseResult.
        cutoverService(DOORBELL_HTTP_URL);
        Observable<DHBaseResult> observable = service.checkPhoneSmsCode(fcountrycode, ftel, fvcode);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 手机号注册账号
     *
     * @param fcountrycode
     * @param ftel
     * @param fpwd
     * @param fvcode
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void phoneRigster(String fcountrycode, String ftel, String fpwd, String fvcode, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        // Registration hashes fpwd the same way login does, so both send the same digest for the
        // same password.
        cutoverService(DOORBELL_HTTP_URL);
        Observable<JsonObject> observable = service.phoneRigster(fcountrycode, ftel, md5.getMD5ofStr(fpwd), fvcode);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 手机号未注册设置密码
     *
     * @param fcountrycode
     * @param ftel
     * @param fpwd
     * @param fvcode
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void pwdReset(String fcountrycode, String ftel, String fpwd, String fvcode, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        // Same flow as phoneRigster with the new password hashed before sending, but the result
        // type is DHBaseResult rather than JsonObject.
        cutoverService(DOORBELL_HTTP_URL);
        Observable<DHBaseResult> observable = service.pwdReset(fcountrycode, ftel, md5.getMD5ofStr(fpwd), fvcode);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 修改登录密码
     *
     * @param foldpwd
     * @param fpwd
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void pwdModify(String foldpwd, String fpwd, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        // The old and the new password are each hashed on their own before the request is built.
        cutoverService(DOORBELL_HTTP_URL);
        Observable<DHBaseResult> observable = service.pwdModify(md5.getMD5ofStr(foldpwd), md5.getMD5ofStr(fpwd));
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 用户登出
     *
     * @param ipaddr
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void logout(String ipaddr, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        // Sends ipaddr as given. The interceptor still appends its own fipaddr from preferences,
        // so both values travel with this request.
        cutoverService(DOORBELL_HTTP_URL);
        Observable<DHBaseResult> observable = service.logout(ipaddr);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 更新用户信息
     *
     * @param fnick
     * @param furlId
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void updateUserInfo(String fnick, String furlId, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        // fnick and furlId are forwarded unchanged; furlId is not resolved or checked here.
        cutoverService(DOORBELL_HTTP_URL);
        Observable<DHBaseResult> observable = service.updateUserInfo(fnick, furlId);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 用户信息查询
     *
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void queryUserInfo(DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // No user identifier is passed explicitly; the request carries the sessionid appended by
        // the interceptor.
        Observable<JsonObject> observable = service.queryUserInfo();
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 头像上传
     *
     * @param ftag               01用户头像；02设备头像；03群组头像
     * @param fileUrl            文件路径
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void uploadUserHead(String ftag, String fileUrl, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        // A missing file is reported through onError with code -1 on the calling thread and no
        // request is made, so the listener fires before this method returns.
        File file = new File(fileUrl);
        if (!file.exists()) {
            Log.e(TAG, "file not exists");
            subscriberListener.onError(-1, "file not exists");
            return;
        }
        // Uploads go to the file server, and the services stay pointed there until a later method
        // switches back.
        cutoverService(DOORBELL_HTTP_FILE_URL);
        // The whole file is sent as application/octet-stream whatever its real content type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // The part is always named aImage with the filename file.jpg, whatever the local file is
        // called.
        MultipartBody.Part fileBody = MultipartBody.Part.createFormData("aImage", "file.jpg", requestBody);
        Observable<JsonObject> observable = service.uploadUserHead(ftag, fileBody);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 分页获取设备列表
     *
     * @param pageno
     * @param pagesize
     * @param subscriberListener
     * @param isNeedHandler
     */
    @Deprecated
    public void getMyDeviceList(String pageno, String pagesize, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        // Paged overload marked deprecated; pageno and pagesize are strings passed through as
        // given. The overload without arguments further down is the non-deprecated one.
        cutoverService(DOORBELL_HTTP_URL);
        Observable<JsonObject> observable = service.getMyDeviceList(pageno, pagesize);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 创建群
     *
     * @param fdeviceid
     * @param fname
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void createGroup(String fdeviceid, String fname, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        // fdeviceid and fname are forwarded unchanged, and the new group's details come back as a
        // JsonObject.
        cutoverService(DOORBELL_HTTP_URL);
        Observable<JsonObject> observable = service.createGroup(fdeviceid, fname);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 修改群信息
     *
     * @param fgroupid           组ID
     * @param fname              组名称
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void updateGroupInfo(String fgroupid, String fname, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // fgroupid picks the group and fname is the name to store; both are forwarded unchanged.
        Observable<DHBaseResult> observable = service.updateGroupInfo(fgroupid, fname);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 添加成员
     *
     * @param fgroupid
     * @param fuserid
     * @param fisdevice
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void addGroupMember(String fgroupid, String fuserid, String fisdevice, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        // fisdevice is forwarded as a string, and its allowed values are not checked here.
        cutoverService(DOORBELL_HTTP_URL);
        Observable<DHBaseResult> observable = service.addGroupMember(fgroupid, fuserid, fisdevice);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 删除群成员
     *
     * @param fgroupid
     * @param fuserid
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void deleteGroupMember(String fgroupid, String fuserid, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        // Removes the member fuserid from group fgroupid.
        cutoverService(DOORBELL_HTTP_URL);
        Observable<DHBaseResult> observable = service.deleteGroupMember(fgroupid, fuserid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 获取个人群列表
     *
     * @param pageno
     * @param pagesize
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getMyGroupList(String pageno, String pagesize, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Paging values are strings here, unlike the boxed Integer paging used by the lock list
        // methods.
        Observable<JsonObject> observable = service.getMyGroupList(pageno, pagesize);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 获取群信息
     *
     * @param fgroupid           群ID
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getGroupInfo(String fgroupid, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Returns one group's details as a JsonObject.
        Observable<JsonObject> observable = service.getGroupInfo(fgroupid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 加入群
     *
     * @param fgroupid
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void joinGroup(String fgroupid, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // No user id is passed; the request carries only the group id plus the session id appended
        // by the interceptor.
        Observable<DHBaseResult> observable = service.joinGroup(fgroupid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 意见反馈
     *
     * @param ftel
     * @param fmsg
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void saveUserFeedback(String ftel, String fmsg, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // ftel and fmsg are forwarded unchanged.
        Observable<DHBaseResult> observable = service.saveUserFeedback(ftel, fmsg);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 获取App最新版本更新地址
     *
     * @param fversionno
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getAppUpgradeAddress(String fversionno, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // The first argument is fixed to "1", the same literal the interceptor sends as fplatform;
        // only fversionno comes from the caller.
        Observable<JsonObject> observable = service.getAppUpgradeAddress("1", fversionno);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 多推通提交推送Token
     *
     * @param ftoken             信鸽推送Token
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void uploadUserPhoneToken(String ftoken, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Sent to the main server, unlike bindingPushToken and unbindALiPush, which go to
        // DOORBELL_PUSH_URL.
        Observable<JsonObject> observable = service.uploadUserPhoneToken(ftoken);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 上传录音文件
     *
     * @param ftag
     * @param fileUrl
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void uploadAudioFile(String ftag, String fileUrl, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        // Same missing-file check as uploadUserHead: onError(-1, …) is called synchronously and
        // the method returns without switching servers.
        File file = new File(fileUrl);
        if (!file.exists()) {
            Log.e(TAG, "file not exists");
            subscriberListener.onError(-1, "file not exists");
            return;
        }
        cutoverService(DOORBELL_HTTP_FILE_URL);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // Audio is sent in the part aVoice under the fixed filename androidAudio.amr, whatever the
        // local file is called.
        MultipartBody.Part fileBody = MultipartBody.Part.createFormData("aVoice", "androidAudio.amr", requestBody);
        // Calls uploadVoiceFile on the same DHService proxy, which cutoverService has just pointed
        // at the file server.
        Observable<JsonObject> observable = service.uploadVoiceFile(ftag, fileBody);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 下载录音文件
     *
     * @param downloadUrl
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void downloadAudioFile(String downloadUrl, DHSubscriberListener<ResponseBody> subscriberListener, boolean isNeedHandler) {
        // Resolves against the file server. The raw ResponseBody is handed to the listener, and
        // reading or saving it is left to the caller.
        cutoverService(DOORBELL_HTTP_FILE_URL);
        Observable<ResponseBody> observable = service.downloadVoiceFile(downloadUrl);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 下载APP更新文件
     *
     * @param downloadUrl
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void downAppUpdateFile(String downloadUrl, DHSubscriberListener<ResponseBody> subscriberListener, boolean isNeedHandler) {
        // Same flow as downloadAudioFile through downAppUpdateFile; the ResponseBody is delivered
        // on the main thread by toSubscribe.
        cutoverService(DOORBELL_HTTP_FILE_URL);
        Observable<ResponseBody> observable = service.downAppUpdateFile(downloadUrl);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 绑定推送Token
     *
     * @param fuserid
     * @param isDebug
     * @param brand
     * @param isInland
     * @param fgetuideviceId
     * @param fmeizudeviceId
     * @param falideviceid
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void bindingPushToken(String fuserid, String isDebug, String brand, String isInland, String fgetuideviceId, String
            fmeizudeviceId, String falideviceid, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        // Push binding uses the separate push server. All seven identifiers are forwarded as
        // strings in the order shown, so swapping two of them still compiles but sends the wrong
        // values.
        cutoverService(DOORBELL_PUSH_URL);
        Observable<DHBaseResult> observable = service.bindingPushToken(fuserid, isDebug, brand, isInland, fgetuideviceId, fmeizudeviceId, falideviceid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 解绑推送
     *
     * @param fuserid
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void unbindALiPush(String fuserid, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        // Also targets DOORBELL_PUSH_URL, and only fuserid is sent.
        cutoverService(DOORBELL_PUSH_URL);
        Observable<DHBaseResult> observable = service.unbindALiPush(fuserid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 获取系统信息列表
     *
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getSystemMessagesList(DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // No paging arguments are passed for the system message list.
        Observable<JsonObject> observable = service.getSystemMessagesList();
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 更新系统信息阅读状态
     *
     * @param fmessageid
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getSysteMsessageInfo(String fmessageid, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // fmessageid selects the message, and the reply is a JsonObject.
        Observable<JsonObject> observable = service.getSysteMsessageInfo(fmessageid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }


    /**
     * 下载文件
     *
     * @param downloadUrl
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void downFile(String downloadUrl, DHSubscriberListener<ResponseBody> subscriberListener, boolean isNeedHandler) {
        // Generic download on the file server; downloadUrl is handed to service.downFile as given.
        cutoverService(DOORBELL_HTTP_FILE_URL);
        Observable<ResponseBody> observable = service.downFile(downloadUrl);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 上传图片文件(带进度)
     *
     * @param ftag
     * @param filePart
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void uploadPictureByProgress(String ftag, MultipartBody.Part filePart, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        // Unlike uploadUserHead, the caller builds the multipart part, so there is no
        // file-existence check and the part and file names are whatever the caller chose. It still
        // goes through uploadUserHead on the file server.
        cutoverService(DOORBELL_HTTP_FILE_URL);
        Observable<JsonObject> observable = service.uploadUserHead(ftag, filePart);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 获取用户设备--集合包含智能门铃、电子猫眼、电子门锁
     *
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getMyDeviceList(DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Non-paged overload of getMyDeviceList that takes no request arguments.
        Observable<JsonObject> observable = service.getMyDeviceList();
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 使用账号查询用户
     *
     * @param faccount
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void findUserByAccount(String faccount, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // faccount is sent as typed, without hashing.
        Observable<JsonObject> observable = service.findUserByAccount(faccount);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 设备和用户解绑
     *
     * @param fdeviceid
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void unbindDevice(String fdeviceid, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Doorbell calls use doorbellService, which cutoverService rebuilds together with service,
        // so it is on DOORBELL_HTTP_URL here.
        Observable<DHBaseResult> observable = doorbellService.unbindDevice(fdeviceid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 获取门铃待选音乐列表
     *
     * @param flang              语言
     * @param fmodel             语言型号
     * @param pageno             页码
     * @param pagesize           分页条数
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getDeviceSongList(String flang, String fmodel, String pageno, String pagesize,
                                  DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Paging values are strings here and are passed straight through along with flang and
        // fmodel.
        Observable<JsonObject> observable = doorbellService.getDeviceSongList(flang, fmodel, pageno, pagesize);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInfo(String fdeviceid, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // fdeviceid is the only request argument.
        Observable<JsonObject> observable = doorbellService.getDeviceInfo(fdeviceid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 设备信息更新
     *
     * @param fdeviceid
     * @param fbellname
     * @param fvolumeout
     * @param fvolumein
     * @param fmusicno
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void updateDeviceInfo(String fdeviceid, String fbellname, String
            fvolumeout, String fvolumein, String fmusicno, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Five device fields are sent together; the volume and music values are strings and are
        // not range-checked here.
        Observable<DHBaseResult> observable = doorbellService.updateDeviceInfo(fdeviceid, fbellname, fvolumeout, fvolumein, fmusicno);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 获取门铃留影等待时间,返回数据包括fleavemsg-留言等待时间和fleftime-视频留影时长 字段。
     *
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getDoorbellLeaveMessageWaitTime(DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // No device id is passed, and the two timing fields arrive inside the returned JsonObject.
        Observable<JsonObject> observable = doorbellService.getDoorbellLeaveMessageWaitTime();
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 门铃/猫眼获取告警信息
     *
     * @param fdeviceid
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getDoorbellAlarmInfo(String fdeviceid, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Maps to getAlarmInfo on the doorbell service; the time-zone and video-format reads below
        // take the same single device id.
        Observable<JsonObject> observable = doorbellService.getAlarmInfo(fdeviceid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 门铃/猫眼获取时区信息
     *
     * @param fdeviceid
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getDoorbellTimeZone(String fdeviceid, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Reads the device's time zone, a value setVideobellAttr can later write through
        // ftimezone.
        Observable<JsonObject> observable = doorbellService.getTimeZone(fdeviceid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 门铃/猫眼获取视频格式
     *
     * @param fdeviceid
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getDoorbellVideoFormat(String fdeviceid, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Reads the video format, which setVideobellAttr can write back through fvideoformat.
        Observable<JsonObject> observable = doorbellService.getVideoFormat(fdeviceid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 设置门铃/猫眼属性接口（可批量设置,直接将所需设置的参数加入url，传入后台）
     *
     * @param fdeviceid
     * @param ftimezone
     * @param fvideoformat
     * @param fvmdswitch
     * @param fvmdlevel
     * @param ftamperalarm
     * @param flowbattery
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void setVideobellAttr(String fdeviceid, String ftimezone, String
            fvideoformat, String fvmdswitch, String fvmdlevel, String ftamperalarm, String flowbattery, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // All seven attributes go out in one request in the order shown; swapping two string
        // arguments still compiles but sends them to the wrong fields.
        Observable<DHBaseResult> observable = doorbellService.setVideobellAttr(fdeviceid, ftimezone, fvideoformat, fvmdswitch, fvmdlevel, ftamperalarm, flowbattery);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 获取视频留影列表接口
     * 推送消息里有fdeviceid ， astarttime（开始时间） ， aendtime（结束时间）
     *
     * @param fdeviceid
     * @param fstarttime
     * @param fendtime
     * @param pageno
     * @param pagesize
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getDoorbellRemoteRecordList(String fdeviceid, String fstarttime, String
            fendtime, String pageno, String pagesize, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // fstarttime and fendtime are strings passed as given, with string paging values after
        // them.
        Observable<JsonObject> observable = doorbellService.getRemoteRecordList(fdeviceid, fstarttime, fendtime, pageno, pagesize);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }


    /********************************门锁*****************************************************/

    /**
     * 门锁设备共享
     * 用户与被分享用户是好友关系直接对用户进行共享
     * 用户与被分享用户非好友可在分享时输入共享注册手机号进行共享，若共享手机号未被注册，客户端需同时注册共享手机号并接受短信内验证码，（若该手机号已注册为APP用户不需要验证）
     * 是好友返回fisrelation字段=1,否则返回fisrelation字段=0
     *
     * @param fdeviceid
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void lockShare(String fdeviceid, String faccount, String fcode1, String fcode2, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // fcode1 and fcode2 are forwarded unchanged along with the device and account, and the
        // relation flag comes back inside the JsonObject.
        Observable<JsonObject> observable = blelockService.lockShare(fdeviceid, faccount, fcode1, fcode2);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 获取门锁分享用户列表
     *
     * @param fdeviceid
     * @param pageno     页号
     * @param pagesize   页尺寸
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getlockShareList(String fdeviceid, Integer pageno, Integer pagesize, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Paging uses boxed Integer values, so null can be passed through to the service method.
        Observable<JsonObject> observable = blelockService.getlockShareList(fdeviceid, pageno, pagesize);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 停止共享
     *
     * @param fdeviceid
     * @param fuserid
     * @param fcode1
     * @param fcode2
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void stopLockShare(String fdeviceid, String fuserid, String fcode1, String fcode2, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Stops sharing with the single user fuserid; fcode1 and fcode2 are forwarded as in
        // lockShare.
        Observable<DHBaseResult> observable = blelockService.stopLockShare(fdeviceid, fuserid, fcode1, fcode2);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 停止全部共享
     *
     * @param fdeviceid
     * @param fcode1
     * @param fcode2
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void StopLockAllShare(String fdeviceid, String fcode1, String fcode2, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Unlike stopLockShare, no user is named and the reply is a JsonObject rather than a
        // DHBaseResult.
        Observable<JsonObject> observable = blelockService.StopLockAllShare(fdeviceid, fcode1, fcode2);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 绑定门锁
     *
     * @param frealid
     * @param ftype
     * @param ffirmware
     * @param fenergy
     * @param fbluetooth
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void bindLock(String frealid, Integer ftype, String ffirmware, Integer fenergy, String fbluetooth, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // ftype and fenergy are boxed Integers while the other identifiers are strings; all five
        // go out in one call.
        Observable<JsonObject> observable = blelockService.bindLock(frealid, ftype, ffirmware, fenergy, fbluetooth);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 确认门锁绑定
     *
     * @param frealid
     * @param fmanageid
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void confirmLockBind(String frealid, String fmanageid, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Sends the lock's frealid together with fmanageid, and the reply is a JsonObject.
        Observable<JsonObject> observable = blelockService.confirmLockBind(frealid, fmanageid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 解绑门锁
     *
     * @param fdeviceid
     * @param fmanageid
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void unbindLock(String fdeviceid, String fmanageid, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Addressed by fdeviceid plus fmanageid, unlike unbindDevice, which takes only the device
        // id.
        Observable<DHBaseResult> observable = blelockService.unbindLock(fdeviceid, fmanageid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 设置门锁属性
     * 前端调用时只需要传入备注名称，其它三个参数传值为空
     *
     * @param fdeviceid
     * @param fname              备注名称
     * @param fenergy            电量
     * @param ffirmware          固件版本号
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void rsetLockAttr(String fdeviceid, String fname, Integer fenergy, String ffirmware, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // All four values are forwarded unchanged, including a null fenergy, since that parameter
        // is a boxed Integer.
        Observable<DHBaseResult> observable = blelockService.rsetLockAttr(fdeviceid, fname, fenergy, ffirmware);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 获取门锁属性
     *
     * @param fdeviceid
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getLockAttr(String fdeviceid, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Reads the attributes of one lock by fdeviceid.
        Observable<JsonObject> observable = blelockService.getLockAttr(fdeviceid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 获取门锁管理ID
     *
     * @param frealid
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getLockManageID(String frealid, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Looks up by frealid, the same identifier that bindLock and confirmLockBind take.
        Observable<JsonObject> observable = blelockService.getLockManageID(frealid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 获取门锁动态密码
     *
     * @param fmanageid
     * @param fclear     1: 清零 0: 不清零
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getLockDynaCip(String fmanageid, Integer fclear, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // fclear is a boxed Integer forwarded unchanged alongside fmanageid.
        Observable<JsonObject> observable = blelockService.getLockDynaCip(fmanageid, fclear);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 确认门锁动态密码
     * 返回成功，清零门锁密码
     *
     * @param fmanageid
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void confirmLockDynaCip(String fmanageid, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Only fmanageid is sent, and the reply is a JsonObject.
        Observable<JsonObject> observable = blelockService.confirmLockDynaCip(fmanageid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 生成临时密码
     *
     * @param fdeviceid
     * @param fvalidtime         有效时间
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void createNumcip(String fdeviceid, int fvalidtime, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // fvalidtime is a primitive int, so unlike the boxed lock parameters it can never be null.
        Observable<JsonObject> observable = blelockService.createNumcip(fdeviceid, fvalidtime);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 获取临时密码列表
     *
     * @param fdeviceid
     * @param pageno             页号
     * @param pagesize           页尺寸
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getLockNumcipList(String fdeviceid, Integer pageno, Integer pagesize, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Uses the same boxed Integer paging as getlockShareList.
        Observable<JsonObject> observable = blelockService.getLockNumcipList(fdeviceid, pageno, pagesize);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 删除临时密码
     *
     * @param fmanageid
     * @param fid        临时密码列表中的ID
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void deleteLockNumcip(String fmanageid, String fid, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // fid and fmanageid are sent together and forwarded unchanged.
        Observable<JsonObject> observable = blelockService.deleteLockNumcip(fmanageid, fid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 记录门锁记录到服务器端
     *
     * @param fdeviceid
     * @param log
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void uploadLockRecord(String fdeviceid, String log, DHSubscriberListener<DHBaseResult> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // The log string is forwarded as given; no formatting or size limit is applied here.
        Observable<DHBaseResult> observable = blelockService.uploadLockRecord(fdeviceid, log);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

    /**
     * 获取记录列表
     *
     * @param fdeviceid
     * @param fbegintime
     * @param fendtime
     * @param pageno             页号
     * @param pagesize           页尺寸
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void getLockRecordList(String fdeviceid, String fbegintime, String fendtime, Integer pageno, Integer pagesize, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Time bounds are strings while paging is boxed Integer; all five values are passed
        // straight through.
        Observable<JsonObject> observable = blelockService.getLockRecordList(fdeviceid, fbegintime, fendtime, pageno, pagesize);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }


    /**
     * 查询门锁创建者
     *
     * @param fdeviceid
     * @param subscriberListener
     * @param isNeedHandler
     */
    public void findOwner(String fdeviceid, DHSubscriberListener<JsonObject> subscriberListener, boolean isNeedHandler) {
        cutoverService(DOORBELL_HTTP_URL);
        // Like the other lock calls, it runs through blelockService on DOORBELL_HTTP_URL.
        Observable<JsonObject> observable = blelockService.findOwner(fdeviceid);
        toSubscribe(observable, new DHProgressSubscriber<>(subscriberListener, isNeedHandler));
    }

}
