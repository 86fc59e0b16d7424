/*
 * Singleton gateway that turns app-level requests into Retrofit calls, with the server host chosen
 * per family of calls. Each request method first calls changeServiceHub with a mark and the
 * current language. It then calls changePath to take the hub's next base path and rebuild
 * httpService from HttpSender's Retrofit. If no path is left, it reports code 30401002 to the
 * listener and stops; otherwise it builds the call on httpService, usually maps it through
 * HttpResultFunc, wraps the listener in a ProgressSubscriber and hands both to
 * HttpSender.toSubscribe. The serviceHub and httpService fields are shared by all requests, so one
 * call's path switch also holds for the calls after it.
 */
package com.cydara.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydara.entity.AppUpdateResult;
import com.cydara.entity.DeviceBindMasterResult;
import com.cydara.entity.DeviceSync;
import com.cydara.entity.DeviceVersionUpdateInfoResult;
import com.cydara.entity.FeedbackInfoResult;
import com.cydara.entity.GetCountryCodeListResult;
import com.cydara.entity.GetDevicePwdResult;
import com.cydara.entity.GetGuestListResult;
import com.cydara.entity.GetInviteCodeResult;
import com.cydara.entity.GetSharedDeviceInfoResult;
import com.cydara.entity.HttpMode;
import com.cydara.entity.HttpResult;
import com.cydara.entity.LoadDeviceResult;
import com.cydara.entity.LockDeviceBindMasterResult;
import com.cydara.entity.ModifyVisitorPermissionResult;
import com.cydara.entity.OptionDeviceResult;
import com.cydara.entity.OptionType;
import com.cydara.entity.UploadPictureResult;
import com.cydara.entity.VasBaseResult;
import com.cydara.entity.VasCloudAlarmResult;
import com.cydara.entity.VasDevicePermissionListResult;
import com.cydara.entity.VasPermissionResult;
import com.cydara.entity.VasPlayBackListResult;
import com.cydara.entity.VasPlaybackableResult;
import com.cydara.request.MasterDeviceSync;
import com.cydara.subscribers.HttpResultFunc;
import com.cydara.subscribers.ProgressSubscriber;
import com.cydara.subscribers.SubscriberListener;
import com.cydara.utils.DeviceInfoCastUtils;
import com.cydara.utils.HttpUtils;
import com.cydara.utils.MD5;
import com.cydara.utils.SHA;

import io.reactivex.Observable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * <pre>
 *     desc   : Retrofit管理类
 * </pre>
 */
public class HttpMethods {

    /**
     * Set by initContext and read by the request methods through HttpUtils.getLanguage, so it has
     * to be set before the first request is made.
     */
    private Context context;
    /**
     * Retrofit proxy for HttpService. It is null until the first changePath that returns true, and
     * cutoverService replaces it whenever the base path moves. Each request method runs changePath
     * before using it, so a request never reaches this field while it is still null.
     */
    private HttpService httpService;

    /**
     * One hasher shared by all calls. It digests the password arguments of login,
     * modifyLoginPassword, setAccountInfo, register and initPassword, plus the ThirdLogin
     * signature.
     */
    private MD5 md5 = new MD5();

    /**
     * Current supplier of base paths. changeServiceHub replaces it when a request's mark or
     * language differs from the hub's, and keeps it otherwise, so consecutive requests of one
     * family keep drawing paths from the same hub.
     */
    private ServiceHub serviceHub;


    //静态内部类实现的单例
    public static HttpMethods getInstance() {
        // Initialization-on-demand holder: the JVM builds INSTANCE once, on the first call, under
        // its class-initialization lock. No explicit synchronization is needed and no instance
        // exists before first use.
        return HttpMethodsHolder.INSTANCE;
    }

    /**
     * Stores the reference only; nothing is read from it until a request method asks HttpUtils for
     * the language.
     */
    public void initContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the hub set by the most recent request that got past changeServiceHub. It is null if
     * no request has run yet.
     */
    public ServiceHub getServiceHub() {
        return serviceHub;
    }

    /**
     * Nested holder class whose only job is to delay creating the singleton until getInstance
     * first touches it.
     */
    private static class HttpMethodsHolder {
        private static final HttpMethods INSTANCE = new HttpMethods();
    }


    /**
     * The base path is switched first and the proxy is rebuilt afterwards, so the proxy comes from
     * whatever Retrofit HttpSender holds once the new path is set.
     */
    private void cutoverService(String basePath) {
        HttpSender.getInstance().cutoverService(basePath);
        httpService = HttpSender.getInstance().getRetrofit().create(HttpService.class);
    }

    /**
     * The empty branches all fall through to the rebuild below. The method returns early, keeping
     * the hub and its path position, only when a hub exists whose language is non-null, non-empty
     * and equal to the requested one and whose mark also matches. Status and type are not
     * compared: after login (0, lang, 0, 0), a call to addDevice (0, lang, 1, 8) in the same
     * language keeps login's two-argument hub.
     */
    private void changeServiceHub(int mark, String language, int status, int type) {
        if (serviceHub == null) {
        } else if (serviceHub.getLanguage() == null) {
        } else if (serviceHub.getLanguage().equals("")) {
        } else if (!serviceHub.getLanguage().equals(language)) {
        } else if (serviceHub.getMark() != mark) {
        } else {
            //相同的请求
            return;
        }
        // Status 0 builds a hub from mark and language alone and ignores type. Status 1 also
        // passes status and type. Any other status leaves the old hub in place even when mark or
        // language changed.
        if (status == 0) {
            serviceHub = new ServiceHub(mark, language);
        } else if (status == 1) {
            serviceHub = new ServiceHub(mark, language, status, type);
        }
    }

    /**
     * Returns false when the hub offers no path; callers turn that into error code 30401002 and
     * create no subscriber. On true, httpService already targets the returned path.
     */
    private boolean changePath() {
        // Because changeServiceHub keeps the hub for a repeated mark and language, a retried
        // request asks the same hub for its next path rather than a fresh hub.
        String basePath = serviceHub.getNextPath();
        if (basePath == null) {
            return false;
        } else {
            cutoverService(basePath);
            return true;
        }
    }

    /**
     * 登陆
     *
     * @param userName           用户名
     * @param password           密码
     * @param subscriberListener 回调
     */
    public void login(final String userName, final String password,
                      final SubscriberListener subscriberListener) {
        // Mark 0 with status 0 is the account-service setting used by most methods in this class.
        // Its language comes from the stored context on every call, so changing the app language
        // forces a new hub on the next request.
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        // With no path, the listener is told directly and the method returns before any subscriber
        // or observable exists. The progress and retry handling below is therefore skipped for
        // this failure.
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        // The retry re-enters login with the original arguments. It repeats the hub check, takes a
        // path again and builds a new subscriber and observable instead of resubscribing the
        // failed one.
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.login(userName, password, subscriberListener);
            }
        });
        // The transformed name goes into this local variable, so the retry listener above still
        // re-sends the account name as the user typed it.
        String useName = userName;

        try {
            // 以0开头的纯数字账号，将最高位置1后作为用户名发送
            if (useName.startsWith("0") && HttpUtils.isNumeric(useName)) {
                // Worked example: "0123" parses to 123, and 123 | 0x80000000 is -2147483525 as a
                // signed int, so the string "-2147483525" is sent.
                int data = Integer.parseInt(useName) | 0x80000000;
                useName = String.valueOf(data);
            }
        } catch (NumberFormatException e) {
            // too long for an int: not an account ID, so it is sent as typed
            e.printStackTrace();
        }


        // The password is sent as the MD5 of its plain text, and the two "1" literals are fixed
        // values of this call. HttpResultFunc gets 1 here and in ThirdLogin, 2 in exit_application
        // and 0 in the other mapped calls.
        Observable observable = httpService.login(useName, md5.getMD5ofStr(password), "1", "1")
                .map(new HttpResultFunc<>(1));

        // HttpSender subscribes the subscriber to the mapped observable; results and errors reach
        // subscriberListener through the ProgressSubscriber.
        HttpSender.getInstance().toSubscribe(observable, subscriber);


    }

    /**
     * 获取手机用户信息
     *
     * @param subscriberListener 回调
     */
    public void getAccountInfo(final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        // Each call gets its own subscriber, so two overlapping requests report to their own
        // listeners even though they share httpService.
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getAccountInfo(subscriberListener);
            }
        });
        // The literal "GetParam" is sent as the first argument; setAccountInfo calls the service
        // with "SetParam" in the same position.
        Observable observable = httpService.getAccountInfo("GetParam")
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);

    }

    /**
     * Uses the shared mark-0 account setting. The phone argument is sent unchanged and the
     * response is mapped with HttpResultFunc(0).
     */
    public void getDeviceList(final String phone, final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getDeviceList(phone, subscriberListener);
            }
        });
        // The observable is built only after changePath succeeded, so it comes from the proxy
        // bound to the path just taken.
        Observable observable = httpService.getDeviceList(phone)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);

    }

    /**
     * Sends phone and deviceId as given. The retry re-sends the same pair through a newly chosen
     * path.
     */
    public void getBindDeviceAccountList(final String phone, final String deviceId,
                                         final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getBindDeviceAccountList(phone, deviceId, subscriberListener);
            }
        });
        Observable observable = httpService.getBindDeviceAccountList(phone, deviceId)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);

    }


    /**
     * Index is a string, but the counts arrive as ints and are turned into text just before the
     * call.
     */
    public void getAlarmRecordList(final String index, final int RecordCount, final int ReadOnly,
                                   final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getAlarmRecordList(index, RecordCount, ReadOnly, subscriberListener);
            }
        });
        // RecordCount and ReadOnly are sent as decimal strings; for example, 20 and 1 become "20"
        // and "1".
        Observable observable = httpService.getAlarmRecordList(index, String.valueOf(RecordCount),
                String.valueOf(ReadOnly)).map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);

    }

    /**
     * The retry captures the plain-text passwords and hashes them again on each attempt, so a
     * retried request sends the same digests.
     */
    public void modifyLoginPassword(final String oldPwd, final String newPwd, final String reNewPwd,
                                    final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.modifyLoginPassword(oldPwd, newPwd, reNewPwd, subscriberListener);
            }
        });
        // All three values are hashed, so any server-side check that the new password matches its
        // confirmation compares digests; equal plain texts give equal digests.
        Observable observable = httpService.modifyLoginPassword(md5.getMD5ofStr(oldPwd),
                md5.getMD5ofStr(newPwd), md5.getMD5ofStr(reNewPwd))
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);

    }

    /**
     * One call carries phone, email, country code, password, flag and check code together. Only
     * the password is hashed.
     */
    public void setAccountInfo(final String phone, final String email,
                               final String countryCode, final String password, final String flag,
                               final String phoneCheckCode, final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.setAccountInfo(phone, email, countryCode, password, flag, phoneCheckCode, subscriberListener);
            }
        });
        // The service's order differs from this method's: after "SetParam" come email,
        // countryCode, phone and the MD5 of password, then flag and phoneCheckCode unchanged.
        Observable observable = httpService.setAccountInfo("SetParam", email,
                countryCode, phone, md5.getMD5ofStr(password), flag, phoneCheckCode)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);

    }

    /**
     * Passes its five text arguments straight through in the order they are declared, under the
     * mark-0 account setting.
     */
    public void setBindDeviceAccount(final String phone, final String deviceId,
                                     final String member, final String flag, final String name,
                                     final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.setBindDeviceAccount(phone, deviceId, member, flag, name, subscriberListener);
            }
        });
        // The service call gets phone, deviceId, member, flag and name in the same order as this
        // method's parameters.
        Observable observable = httpService.setBindDeviceAccount(phone, deviceId, member, flag, name)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);

    }

    /**
     * Sends the remark for one device of one phone account; the retry repeats the same three
     * values.
     */
    public void modifyNikeName(final String phone, final String deviceId, final String remarkName,
                               final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.modifyNikeName(phone, deviceId, remarkName, subscriberListener);
            }
        });
        Observable observable = httpService.modifyNikeName(phone, deviceId, remarkName)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);

    }

    /**
     * Sends phone, deviceId and member unchanged, with the response mapped through
     * HttpResultFunc(0).
     */
    public void deleteBindDeviceAccount(final String phone, final String deviceId, final String member,
                                        final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.deleteBindDeviceAccount(phone, deviceId, member, subscriberListener);
            }
        });
        Observable observable = httpService.deleteBindDeviceAccount(phone, deviceId, member)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);

    }

    /**
     * Like getAlarmRecordList but without a starting index. The two int arguments are sent as
     * decimal strings.
     */
    public void getAlarmMessage(final int RecordCount, final int ReadOnly,
                                final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getAlarmMessage(RecordCount, ReadOnly, subscriberListener);
            }
        });
        // String.valueOf(0) gives "0" and String.valueOf(5) gives "5"; no range check is applied
        // to either value.
        Observable observable = httpService.getAlarmMessage(String.valueOf(RecordCount), String.valueOf(ReadOnly))
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);

    }


    /**
     * Passes the country code and phone number unchanged under the mark-0 setting.
     */
    public void getPhoneCode(final String CountryCode, final String PhoneNO,
                             final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getPhoneCode(CountryCode, PhoneNO, subscriberListener);
            }
        });
        Observable observable = httpService.getPhoneCode(CountryCode, PhoneNO)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * One account string is the only payload; failures with no path left report code 30401002 like
     * the other account calls.
     */
    public void getAccountExist(final String account, final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getAccountExist(account, subscriberListener);
            }
        });
        Observable observable = httpService.getAccountExist(account)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Sends the code entered by the user together with the same country code and number that
     * getPhoneCode took.
     */
    public void verifyPhoneCode(final String CountryCode, final String PhoneNO, final String VerifyCode,
                                final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.verifyPhoneCode(CountryCode, PhoneNO, VerifyCode, subscriberListener);
            }
        });
        Observable observable = httpService.verifyPhoneCode(CountryCode, PhoneNO, VerifyCode)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * Only VersionFlag and Email are declared final, but the other parameters are never
     * reassigned, so the anonymous retry listener can still capture them as effectively final.
     */
    public void register(final String VersionFlag, final String Email, String CountryCode,
                         String PhoneNO, String Pwd, String RePwd, String VerifyCode,
                         String IgnoreSafeWarning, final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.register(VersionFlag, Email, CountryCode, PhoneNO, Pwd, RePwd, VerifyCode,
                        IgnoreSafeWarning, subscriberListener);
            }
        });
        // Pwd and RePwd are each hashed with MD5, and the other six values are sent as received.
        Observable observable = httpService.register(VersionFlag, Email, CountryCode, PhoneNO,
                md5.getMD5ofStr(Pwd), md5.getMD5ofStr(RePwd), VerifyCode, IgnoreSafeWarning)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * The email parameter is not declared final but is effectively final, which lets the retry
     * listener below capture it.
     */
    public void sendEmail(String email, final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.sendEmail(email, subscriberListener);
            }
        });
        Observable observable = httpService.sendEmail(email)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * ID and VKey are sent with the two password values; unlike modifyLoginPassword, no MD5 step
     * is applied to NewPwd or ReNewPwd here.
     */
    public void resetPwd(String ID, String VKey, String NewPwd, String ReNewPwd,
                         final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.resetPwd(ID, VKey, NewPwd, ReNewPwd, subscriberListener);
            }
        });
        // All four arguments are sent in parameter order, and the result is mapped with
        // HttpResultFunc(0).
        Observable observable = httpService.resetPwd(ID, VKey, NewPwd, ReNewPwd)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Looks up an account by country code and phone number, both sent unchanged.
     */
    public void getAccountByPhoneNO(final String CountryCode, final String PhoneNO,
                                    final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getAccountByPhoneNO(CountryCode, PhoneNO, subscriberListener);
            }
        });
        Observable observable = httpService.getAccountByPhoneNO(CountryCode, PhoneNO)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Five strings are sent in parameter order; the retry listener re-sends the same ID, VKey and
     * phone data.
     */
    public void getCheckPhoneVKey(final String ID, final String VKey, String CountryCode, String PhoneNO,
                                  String PhoneVerifyCode, final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getCheckPhoneVKey(ID, VKey, CountryCode, PhoneNO, PhoneVerifyCode, subscriberListener);
            }
        });
        Observable observable = httpService.getCheckPhoneVKey(ID, VKey, CountryCode, PhoneNO, PhoneVerifyCode)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * PageSize and Option arrive as ints and are sent as decimal strings.
     */
    public void getSystemMessage(final String SellerID, final int PageSize, final int Option,
                                 final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getSystemMessage(SellerID, PageSize, Option, subscriberListener);
            }
        });
        // The service takes Option before PageSize, the reverse of this method's parameters;
        // getSystemMessage("s", 10, 2, l) sends "s", "2", "10".
        Observable observable = httpService.getSystemMessage(SellerID,
                String.valueOf(Option), String.valueOf(PageSize))
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Same as getSystemMessage with a message index added after SellerID.
     */
    public void getSystemMessageByMsgId(final String SellerID, final String MsgIndex, final int PageSize, final int Option,
                                        final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getSystemMessageByMsgId(SellerID, MsgIndex, PageSize, Option, subscriberListener);
            }
        });
        // The order is SellerID, MsgIndex, then Option and PageSize as strings, again swapped
        // relative to this method's parameter list.
        Observable observable = httpService.getSystemMessageByMsgId(SellerID, MsgIndex,
                String.valueOf(Option), String.valueOf(PageSize))
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * A single SellerID is sent; the rest of the call follows the mark-0 pattern used above.
     */
    public void getLogoStartInfo(final String SellerID, final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getLogoStartInfo(SellerID, subscriberListener);
            }
        });
        Observable observable = httpService.getLogoStartInfo(SellerID)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Uses the same seller-ID request shape as getLogoStartInfo, only with a different service
     * method.
     */
    public void getMallUrl(final String SellerID, final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getMallUrl(SellerID, subscriberListener);
            }
        });
        Observable observable = httpService.getMallUrl(SellerID)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Sends the seller ID under the shared account hub; the retry repeats the call with the same
     * ID.
     */
    public void setStoreId(final String SellerID, final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.setStoreId(SellerID, subscriberListener);
            }
        });
        Observable observable = httpService.setStoreId(SellerID)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 第三方登录接口
     *
     * @param subscriberListener
     */
    public void ThirdLogin(final String option, final String unionID, final String user, final String userPwd,
                           final String storeID, final String ThirdType, final SubscriberListener subscriberListener)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // The path is taken and the subscriber built before the SHA256 step below, so an exception
        // from hashing leaves httpService already switched.
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() throws UnsupportedEncodingException, NoSuchAlgorithmException {
                HttpMethods.this.ThirdLogin(option, unionID, user, userPwd, storeID, ThirdType, subscriberListener);
            }
        });

        // Local copies are changed below while the captured parameters stay untouched, so a retry
        // starts again from the caller's original values.
        String User = user;
        String UserPwd = userPwd;
        String StoreID = storeID;
        // The raw union ID is never sent; only its SHA256 form is used, both as a field and inside
        // the signature.
        String UnionID = SHA.SHA256(unionID);
        // Only option "2" sends the credentials. For any other option a non-empty value becomes
        // "", while an empty or null value is left as it is, because TextUtils.isEmpty(null) is
        // true. For example, option "1" with user "u1" sends user "".
        if (!"2".equals(option)) {
            if (!TextUtils.isEmpty(User))
                User = "";
            if (!TextUtils.isEmpty(UserPwd))
                UserPwd = "";
            if (!TextUtils.isEmpty(StoreID))
                StoreID = "";
        }

        // The signature is MD5 over UnionID + ThirdType + UnionID; with hash H and type "3", the
        // digested string is "H3H". The trailing "1" is a fixed value.
        Observable observable = httpService.ThirdLogin(option, ThirdType, UnionID,
                md5.getMD5ofStr(UnionID + ThirdType + UnionID), User, UserPwd, StoreID, "1")
                .map(new HttpResultFunc<>(1));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * The only call mapped with HttpResultFunc(2); it takes no arguments beyond the listener.
     */
    public void exit_application(final SubscriberListener subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.exit_application(subscriberListener);
            }
        });
        Observable observable = httpService.exit_application()
                .map(new HttpResultFunc<>(2));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }


    public void uploadImage(final String fileUrl, final SubscriberListener<UploadPictureResult> subscriberListener) {
        // The file is checked before changeServiceHub, so a missing file reports code "-1" without
        // touching the hub or switching the path.
        final File file = new File(fileUrl);
        if (!file.exists()) {
            Log.e("HttpMethods", "file not exists");
            subscriberListener.onError("-1", new Throwable("file not exists"));
            return;
        }
        // Mark 2 with status 1 and type 8 selects a separate hub. Moving between this call and a
        // mark-0 call always rebuilds the hub, because the marks differ.
        changeServiceHub(2, HttpUtils.getLanguage(context), 1, 8);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.uploadImage(fileUrl, subscriberListener);
            }
        });

        // The file's contents are sent as application/octet-stream whatever the image format is.
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        // The form field is "aImage" and the filename sent is "imageFile", whatever the local file
        // is called.
        MultipartBody.Part fileBody = MultipartBody.Part.createFormData("aImage",
                "imageFile", requestBody);
        // The first service argument is null, and no HttpResultFunc map is applied, so the
        // subscriber gets the service's response type as it is.
        Observable observable = httpService.uploadImage(null, fileBody);

        HttpSender.getInstance().toSubscribe(observable, subscriber);


    }

    /**
     * Mark 1 selects its own hub. The seven text fields go through unchanged.
     */
    public void addFeedback(final String ftel, final String fmsg,
                                final String furl, final String ftype, final String fappversion,
                                final String fappuserid, final String fteltype,
                                final SubscriberListener<FeedbackInfoResult> subscriberListener) {
        changeServiceHub(1, HttpUtils.getLanguage(context), 1, 8);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.addFeedback(ftel, fmsg, furl, ftype,fappversion,fappuserid,fteltype, subscriberListener);
            }
        });

        // A null first argument precedes the seven fields, and, as in uploadImage, the response is
        // not mapped.
        Observable observable = httpService.addFeedback(null, ftel, fmsg, furl, ftype,fappversion,fappuserid,fteltype);

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }


    /**
     * 同步服务器添加的设备数据
     *
     * @param device
     * @param subscriberListener
     */
    public void addDevice(final DeviceSync device,
                          final SubscriberListener<OptionDeviceResult> subscriberListener) {
        // Status 1 and type 8 only take effect when the hub is rebuilt. If the previous request
        // used mark 0 in the same language, that hub is kept, whatever status it was built with.
        changeServiceHub(0, HttpUtils.getLanguage(context), 1, 8);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        // The request body is a name-to-value map; the keys are the server's field names and must
        // match them exactly. HashMap does not fix the order of the entries.
        Map<String, Object> params = new HashMap<>();
        params.put("ModifyTime", device.getModifyTime());
        params.put("DeviceInfoVersion", device.getDeviceInfoVersion());
        params.put("GroupID", device.getGroupID());
        params.put("DeviceID", device.getDeviceID());
        params.put("Permission", device.getPermission());
        params.put("SecretKey", device.getSecretKey());
        params.put("RemarkName", device.getRemarkName());

        // Building the observable before the subscriber sends nothing yet; the Retrofit call
        // starts when toSubscribe subscribes.
        Observable observable = httpService.addDevice(params);

        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                // The retry re-reads the getters of the same DeviceSync object, so changes made to
                // it after the failure are included in the retried request.
                HttpMethods.this.addDevice(device, subscriberListener);
            }
        });
        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * 修改服务端添加的设备数据
     *
     * @param device
     * @param subscriberListener
     */
    public void modifyDevice(final DeviceSync device,
                             final SubscriberListener<OptionDeviceResult> subscriberListener) {
        // Sends the same seven keys as addDevice; only the service method differs.
        changeServiceHub(0, HttpUtils.getLanguage(context), 1, 8);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("ModifyTime", device.getModifyTime());
        params.put("DeviceInfoVersion", device.getDeviceInfoVersion());
        params.put("GroupID", device.getGroupID());
        params.put("DeviceID", device.getDeviceID());

        params.put("Permission", device.getPermission());
        params.put("SecretKey", device.getSecretKey());
        params.put("RemarkName", device.getRemarkName());

        // No HttpResultFunc map here, so the listener gets OptionDeviceResult data in the
        // service's own form.
        Observable observable = httpService.modifyDevice(params);
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.modifyDevice(device, subscriberListener);
            }
        });
        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * The whole payload comes from DeviceInfoCastUtils.getDeviceInfo for the given type and list.
     */
    public void upgradeDeviceInfo(final List<DeviceSync> devices, final OptionType type,
                                  final SubscriberListener<OptionDeviceResult> subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 1, 8);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }

        // The retry keeps the same list reference and rebuilds the payload from it, so edits to
        // the list before a retry are sent.
        Observable observable = httpService.upgradeDeviceInfo(
                DeviceInfoCastUtils.getDeviceInfo(type, devices));
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.upgradeDeviceInfo(devices, type, subscriberListener);
            }
        });
        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Only ModifyTime and DeviceID are sent; no other DeviceSync fields are needed for removal.
     */
    public void deleteDevice(String deviceID, String modifyTime,
                             SubscriberListener<OptionDeviceResult> subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 1, 8);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("ModifyTime", modifyTime);
        params.put("DeviceID", deviceID);
        Observable observable = httpService.deleteDevice(params);
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.deleteDevice(deviceID, modifyTime, subscriberListener);
            }
        });
        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Paged device fetch: PreDeviceID marks where the page starts and RequestCount sets its size.
     */
    public void loadDeviceInfo(String preDeviceID, int requestCount,
                               int myUpgradeFlag, String upgCheckList,
                               SubscriberListener<LoadDeviceResult> subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 1, 8);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("PreDeviceID", preDeviceID);
        // requestCount and myUpgradeFlag go into the map as boxed Integers rather than strings,
        // unlike the query-string methods that call String.valueOf.
        params.put("RequestCount", requestCount);
        params.put("MyUpgradeFlag", myUpgradeFlag);
        params.put("UpgCheckList", upgCheckList);

        Observable observable = httpService.loadDeviceInfo(params);
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.loadDeviceInfo(preDeviceID, requestCount, myUpgradeFlag,
                        upgCheckList, subscriberListener);
            }
        });
        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Mark 3 selects the hub for this service, and the position string is passed as given.
     */
    public void uploadLocation(final String positionInfo,
                               final SubscriberListener<HttpResult> subscriberListener) {
        changeServiceHub(3, HttpUtils.getLanguage(context), 1, 8);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.uploadLocation(positionInfo, subscriberListener);
            }
        });
        // Unmapped, like the other status-1 calls, so the HttpResult type reaches the subscriber
        // directly.
        Observable observable = httpService.uploadLocation(positionInfo);

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Mark 4 selects this service's hub. The version string is sent as given, and the reply is not
     * mapped.
     */
    public void getDeviceVersionUpdateInfo(final String versionInfo,
                                           final SubscriberListener<DeviceVersionUpdateInfoResult> subscriberListener) {
        changeServiceHub(4, HttpUtils.getLanguage(context), 1, 8);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getDeviceVersionUpdateInfo(versionInfo, subscriberListener);
            }
        });
        Observable observable = httpService.getDeviceVersionUpdateInfo(versionInfo);

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Back on the mark-0 account hub with status 0; the device ID is the only payload.
     */
    public void lockDeviceBindMaster(final String deviceID,
                                     final SubscriberListener<LockDeviceBindMasterResult> subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.lockDeviceBindMaster(deviceID, subscriberListener);
            }
        });
        Observable observable = httpService.lockDeviceBindMaster(deviceID)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Merges the DeviceSync fields with master-level fields: GuestKey, CustomID, MacAddr and the
     * KeyID argument.
     */
    public void deviceBindMaster(final MasterDeviceSync masterDevice, final long KeyID,
                                 final SubscriberListener<DeviceBindMasterResult> subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // masterDevice supplies the DeviceSync whose fields fill the first part of the map; the
        // rest come from masterDevice itself.
        DeviceSync device = masterDevice.getDeviceSync();
        params.put("DeviceID", device.getDeviceID());
        params.put("ModifyTime", device.getModifyTime());
        params.put("DeviceInfoVersion", device.getDeviceInfoVersion());
        params.put("GroupID", device.getGroupID());
        params.put("Permission", device.getPermission());
        params.put("SecretKey", device.getSecretKey());
        params.put("GuestKey", masterDevice.getGuestKey());
        params.put("RemarkName", device.getRemarkName());
        // KeyID is a long, so it goes into the map as a boxed Long.
        params.put("KeyID", KeyID);
        params.put("CustomID", masterDevice.getCustomID());
        params.put("MacAddr", masterDevice.getMacAddr());
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.deviceBindMaster(masterDevice, KeyID, subscriberListener);
            }
        });
        Observable observable = httpService.deviceBindMaster(params)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Sends the device and the permission to grant to whoever uses the code.
     */
    public void getInviteCode(final String deviceId, final String permission,
                              final SubscriberListener<GetInviteCodeResult> subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getInviteCode(deviceId, permission, subscriberListener);
            }
        });
        Observable observable = httpService.getInviteCode(deviceId, permission)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Lists the guests of one device, mapped with HttpResultFunc(0).
     */
    public void getGuestList(final String deviceId,
                             final SubscriberListener<GetGuestListResult> subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getGuestList(deviceId, subscriberListener);
            }
        });
        Observable observable = httpService.getGuestList(deviceId)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Removes one guest from one device; both IDs are sent unchanged.
     */
    public void deleteGuestInfo(final String deviceId, final String guestId,
                                final SubscriberListener<HttpResult> subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.deleteGuestInfo(deviceId, guestId, subscriberListener);
            }
        });
        Observable observable = httpService.deleteGuestInfo(deviceId, guestId)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * packageOption is sent next to the device ID without being checked here.
     */
    public void deleteMasterInfo(final String deviceId, final String packageOption,
                                 final SubscriberListener<HttpResult> subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.deleteMasterInfo(deviceId, packageOption, subscriberListener);
            }
        });
        Observable observable = httpService.deleteMasterInfo(deviceId, packageOption)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * The invite code alone identifies the shared device on the request side.
     */
    public void getSharedDeviceInfo(final String inviteCode,
                                    final SubscriberListener<GetSharedDeviceInfoResult> subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getSharedDeviceInfo(inviteCode, subscriberListener);
            }
        });
        Observable observable = httpService.getSharedDeviceInfo(inviteCode)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Requests the password of one device by its ID over the account hub.
     */
    public void getDevicePwd(final String deviceId,
                             final SubscriberListener<GetDevicePwdResult> subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getDevicePwd(deviceId, subscriberListener);
            }
        });
        Observable observable = httpService.getDevicePwd(deviceId)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }



    public void appUpdate(
            final SubscriberListener<AppUpdateResult> subscriberListener) {
        // Mark 5 selects this service's hub with status 1. The request carries no arguments and is
        // mapped through HttpResultFunc(0).
        changeServiceHub(5, HttpUtils.getLanguage(context), 1, 8);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.appUpdate(subscriberListener);
            }
        });
        Observable observable = httpService.appUpdate()
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    public void modifyVisitorPermission(final String DeviceID, final String GuestID, final String Permission,
                                        final SubscriberListener<ModifyVisitorPermissionResult> subscriberListener) {
        // Status 0 uses the two-argument ServiceHub constructor, so the type value 8 passed here
        // has no effect.
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 8);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.modifyVisitorPermission(DeviceID, GuestID, Permission, subscriberListener);
            }
        });
        // The service method is spelled ModifyVisitorPermission with a capital M, unlike this
        // wrapper.
        Observable observable = httpService.ModifyVisitorPermission(DeviceID, GuestID, Permission)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }


    public void getPlaybackList(String device_id, String date, String timezone,
                                final SubscriberListener<VasBaseResult<List<VasPlayBackListResult>>> subscriberListener) {
        // Mark 6 covers this method and the other value-added calls through unBindALiPush, so
        // these calls share one hub while the language holds.
        changeServiceHub(6, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        // Unlike the account calls, no retry listener is set on this subscriber, and the same
        // holds for the other mark-6 methods below.
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);

        Observable observable = httpService.getPlaybackList(device_id, date, timezone).map(
                new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Sends device and timezone to ask which periods can be played back.
     */
    public void queryPlaybackableList(String device_id, String timezone,
                                      final SubscriberListener<VasBaseResult<List<VasPlaybackableResult>>> subscriberListener) {
        changeServiceHub(6, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);

        Observable observable = httpService.queryPlaybackableList(device_id, timezone).map(
                new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Start and end times are passed as strings without parsing or range checks here.
     */
    public void getPlaybackDownloadUrl(String device_id, String starttime, String endtime,
                                       final SubscriberListener<VasBaseResult<String>> subscriberListener) {
        changeServiceHub(6, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);

        Observable observable = httpService.getPlaybackDownloadUrl(device_id, starttime, endtime).map(
                new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * type is passed through as a string alongside the device ID.
     */
    public void getPermission(String device_id, String type,
                              final SubscriberListener<VasBaseResult<VasPermissionResult>> subscriberListener) {
        changeServiceHub(6, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);

        Observable observable = httpService.getPermission(device_id, type).map(
                new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * The four event fields are forwarded as strings, including the timestamp.
     */
    public void noteMonitorEvent(String device_id, String n_type, String n_content, String n_timestamp,
                                 final SubscriberListener<HttpResult> subscriberListener) {
        changeServiceHub(6, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);

        Observable observable = httpService.noteMonitorEvent(device_id, n_type, n_content, n_timestamp).map(
                new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * msgid and read are passed unchanged to the cloud message list call.
     */
    public void loadCloudMsgList(String msgid, String read,
                                 final SubscriberListener<VasBaseResult<List<VasCloudAlarmResult>>> subscriberListener) {
        changeServiceHub(6, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);

        Observable observable = httpService.loadCloudMsgList(msgid, read).map(
                new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Deletes one cloud message by its m_id.
     */
    public void removeCloudMsgById(String m_id,
                                   final SubscriberListener<HttpResult> subscriberListener) {
        changeServiceHub(6, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);

        Observable observable = httpService.removeCloudMsgById(m_id).map(
                new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Sends no arguments; the response is still mapped with HttpResultFunc(0).
     */
    public void clearCloudMsgList(final SubscriberListener<HttpResult> subscriberListener) {
        changeServiceHub(6, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);

        Observable observable = httpService.clearCloudMsgList().map(
                new HttpResultFunc<>(0));
        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Fetches one cloud message by m_id, with its result mapped like the other mark-6 calls.
     */
    public void getCloudMsgDetail(String m_id,
                                  final SubscriberListener<VasBaseResult<VasCloudAlarmResult>> subscriberListener) {
        changeServiceHub(6, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);

        Observable observable = httpService.getCloudMsgDetail(m_id).map(
                new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * device_ids is a single string, so any joining of several IDs happens before this call.
     */
    public void queryAllDeviceVasPermission(String device_ids,
                                            final SubscriberListener<VasBaseResult<VasDevicePermissionListResult>> subscriberListener) {
        changeServiceHub(6, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);

        Observable observable = httpService.queryAllDeviceVasPermission(device_ids).map(
                new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * isDebug is a string flag passed as given along with device and user IDs.
     */
    public void bindALiPush(String device_id, String fuserid, String isDebug,
                            final SubscriberListener<HttpResult> subscriberListener) {
        changeServiceHub(6, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);

        Observable observable = httpService.bindALiPush(device_id, fuserid, isDebug).map(
                new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Takes no arguments and uses the same mark-6 hub without a retry listener.
     */
    public void unBindALiPush(final SubscriberListener<HttpResult> subscriberListener) {
        changeServiceHub(6, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);

        Observable observable = httpService.unBindALiPush().map(
                new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }



    //国家码
    public void getCountryCodeList(final SubscriberListener<GetCountryCodeListResult> subscriberListener) {
        // Mark 0 with retry, like the account calls, although it sends no arguments.
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.getCountryCodeList(subscriberListener);
            }
        });
        Observable observable = httpService.getCountryCodeList()
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);

    }

    /**
     * Hashes the password with MD5 before sending, the same way login does.
     */
    public void initPassword(final String password, final SubscriberListener<HttpResult> subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.initPassword(password, subscriberListener);
            }
        });
        Observable observable = httpService.initPassword(md5.getMD5ofStr(password))
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);

    }

    /**
     * The retry re-sends all five push identifiers as captured.
     */
    public void bindThirdPush(final String isInland, final String geTuiID,
                              final String meiZuID, final String aliID, final String brand,
                              final SubscriberListener<HttpResult> subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.bindThirdPush(isInland, geTuiID, meiZuID, aliID, brand, subscriberListener);
            }
        });
        // A fixed "1" sits between aliID and brand in the service call.
        Observable observable = httpService.bindThirdPush(isInland, geTuiID,
                meiZuID, aliID, "1", brand)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);

    }

    /**
     * Sends the nickname unchanged under the account hub.
     */
    public void modifyUserNickname(final String nickname,
                                   final SubscriberListener<HttpResult> subscriberListener) {
        changeServiceHub(0, HttpUtils.getLanguage(context), 0, 0);
        if (!changePath()) {
            subscriberListener.onError("30401002",
                    new Throwable("HTTP_NO_SERVICE"));
            return;
        }
        ProgressSubscriber subscriber = new ProgressSubscriber<>(subscriberListener);
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                HttpMethods.this.modifyUserNickname(nickname, subscriberListener);
            }
        });
        Observable observable = httpService.modifyUserNickname(nickname)
                .map(new HttpResultFunc<>(0));

        HttpSender.getInstance().toSubscribe(observable, subscriber);

    }


    /**
     * Only HttpSender's mode changes; serviceHub and httpService stay as they are until the next
     * request runs changePath.
     */
    public void closeDebugMode() {
        HttpSender.getInstance().setMode("1", "");
    }

    /**
     * Passes "0" and the given host to HttpSender; closeDebugMode passes "1" with an empty host.
     */
    public void openDebugMode(String baseHost) {
        HttpSender.getInstance().setMode("0", baseHost);
    }

    /**
     * Reports the mode HttpSender holds now, whichever of the two calls above set it last.
     */
    public HttpMode getHttpMode() {
        return HttpSender.getInstance().getHttpMode();
    }
}
