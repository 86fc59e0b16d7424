/*
 * Declares the Retrofit calls for accounts, groups, devices, files, push, feedback, upgrades and
 * system messages. Most are GETs on a relative path with query parameters. The two uploads are
 * multipart POSTs, and the three downloads take a full URL and return the raw ResponseBody. The
 * login answer supplies the session ID that the library's caller stores as HTTP_SESSIONID, and
 * DHSender adds that value to every later request.
 */
package com.callavex.http.service;

import com.callavex.http.DHBaseResult;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Accounts, groups, devices, files, push, feedback, upgrade and system messages.
 */
public interface DHService {
    /**
     * Returns the whole JsonObject, so the caller can read the session ID and any other field from
     * the answer.
     */
    @GET("user/login")
    Observable<JsonObject> login(@Query("faccount") String faccount, @Query("fpwd") String fpwd, @Query("ftoken") String ftoken);

    /**
     * The same fcountrycode and ftel pair identifies the phone in this call and in checkSmsCode,
     * register and resetPwd, which also take the fvcode.
     */
    @GET("user/getSmsCode")
    Observable<DHBaseResult> getPhoneSmsCode(@Query("fcountrycode") String fcountrycode, @Query("ftel") String ftel, @Query("freg") String freg);

    @GET("user/checkSmsCode")
    Observable<DHBaseResult> checkPhoneSmsCode(@Query("fcountrycode") String fcountrycode, @Query("ftel") String ftel, @Query("fvcode") String fvcode);

    @GET("user/register")
    Observable<JsonObject> phoneRigster(@Query("fcountrycode") String fcountrycode, @Query("ftel") String ftel, @Query("fpwd") String fpwd, @Query("fvcode") String fvcode);

    @GET("user/resetPwd")
    Observable<DHBaseResult> pwdReset(@Query("fcountrycode") String fcountrycode, @Query("ftel") String ftel, @Query("fpwd") String fpwd, @Query("fvcode") String fvcode);

    @GET("user/modifyPwd")
    Observable<DHBaseResult> pwdModify(@Query("foldpwd") String foldpwd, @Query("fpwd") String fpwd);

    /**
     * The only parameter here is ipaddr, named without the f prefix used by the other calls.
     */
    @GET("user/logout")
    Observable<DHBaseResult> logout(@Query("ipaddr") String ipaddr);

    @GET("user/updateInfo")
    Observable<DHBaseResult> updateUserInfo(@Query("fnick") String fnick, @Query("furlId") String furlId);

    @GET("user/info")
    Observable<JsonObject> queryUserInfo();

    @GET("user/find")
    Observable<JsonObject> findUserByAccount(@Query("faccount") String faccount);

    @GET("user/feedback")
    Observable<DHBaseResult> saveUserFeedback(@Query("ftel") String ftel, @Query("fmsg") String fmsg);

    @GET("user/phoneToken")
    Observable<JsonObject> uploadUserPhoneToken(@Query("ftoken") String ftoken);

    /**
     * The file goes as a multipart part that the caller builds with its name, filename and body.
     * ftag still travels in the URL query even though this is a POST.
     */
    @Multipart
    @POST("file/uploadImage")
    Observable<JsonObject> uploadUserHead(@Query("ftag") String ftag, @Part MultipartBody.Part file);

    @Multipart
    @POST("file/uploadVoice")
    Observable<JsonObject> uploadVoiceFile(@Query("ftag") String ftag, @Part MultipartBody.Part file);

    @GET
    Observable<ResponseBody> downloadVoiceFile(@Url String url);

    @GET
    Observable<ResponseBody> downAppUpdateFile(@Url String url);

    @GET
    Observable<ResponseBody> downFile(@Url String url);

    /**
     * This overload and the one below hit the same path; this one sends pageno and pagesize, and
     * the other sends no query parameters.
     */
    @GET("device/list")
    Observable<JsonObject> getMyDeviceList(@Query("pageno") String pageno, @Query("pagesize") String pagesize);

    @GET("device/list")
    Observable<JsonObject> getMyDeviceList();

    @GET("group/create")
    Observable<JsonObject> createGroup(@Query("fdeviceid") String fdeviceid, @Query("fname") String fname);

    @GET("group/update")
    Observable<DHBaseResult> updateGroupInfo(@Query("fgroupid") String fgroupid, @Query("fname") String fname);

    /**
     * fisdevice is a String flag, sent as the caller formats it.
     */
    @GET("group/addMember")
    Observable<DHBaseResult> addGroupMember(@Query("fgroupid") String fgroupid, @Query("fuserid") String fuserid, @Query("fisdevice") String fisdevice);

    @GET("group/deleteMember")
    Observable<DHBaseResult> deleteGroupMember(@Query("fgroupid") String fgroupid, @Query("fuserid") String fuserid);

    @GET("group/list")
    Observable<JsonObject> getMyGroupList(@Query("pageno") String pageno, @Query("pagesize") String pagesize);

    @GET("group/info")
    Observable<JsonObject> getGroupInfo(@Query("fgroupid") String fgroupid);

    @GET("group/join")
    Observable<DHBaseResult> joinGroup(@Query("fgroupid") String fgroupid);

    @GET("app/upgrade")
    Observable<JsonObject> getAppUpgradeAddress(@Query("ftype") String ftype, @Query("fversionno") String fversionno);

    /**
     * Each id is sent as given, and Retrofit leaves out any push id passed as null.
     */
    @GET("push/bind")
    Observable<DHBaseResult> bindingPushToken(@Query("fuserid") String fuserid, @Query("isDebug") String isDebug, @Query("brand") String brand,
                                              @Query("isInland") String isInland, @Query("fgetuideviceId") String fgetuideviceId,
                                              @Query("fmeizudeviceId") String fmeizudeviceId, @Query("falideviceid") String falideviceid);

    @GET("push/unbind")
    Observable<DHBaseResult> unbindALiPush(@Query("fuserid") String fuserid);

    /**
     * Takes no parameters, so the list depends only on what DHSender adds to every request.
     */
    @GET("message/list")
    Observable<JsonObject> getSystemMessagesList();

    @GET("message/info")
    Observable<JsonObject> getSysteMsessageInfo(@Query("fmessageid") String fmessageid);
}
