/*
 * Declares the server endpoints as a Retrofit interface; the Retrofit instance that creates it
 * resolves each relative path against its base URL. Every method is a POST whose arguments travel
 * as URL query parameters, not a form body, and only uploadImage also sends a multipart body. Each
 * call returns a cold Observable, so no request is made until something subscribes, for example
 * HttpSender.toSubscribe. When the interface is built from HttpSender's Retrofit, each request
 * also gets the interceptor's shared parameters, and Gson turns the response into the declared
 * result type.
 */
package com.cydara.http;

import com.cydara.entity.AccountInfoResult;
import com.cydara.entity.AppUpdateResult;
import com.cydara.entity.CheckPhoneVKeyResult;
import com.cydara.entity.DeviceBindMasterResult;
import com.cydara.entity.DeviceVersionUpdateInfoResult;
import com.cydara.entity.FeedbackInfoResult;
import com.cydara.entity.GetAccountByPhoneNoResult;
import com.cydara.entity.GetCountryCodeListResult;
import com.cydara.entity.GetDevicePwdResult;
import com.cydara.entity.GetGuestListResult;
import com.cydara.entity.GetInviteCodeResult;
import com.cydara.entity.GetSharedDeviceInfoResult;
import com.cydara.entity.GetStartInfoResult;
import com.cydara.entity.HttpResult;
import com.cydara.entity.LoadDeviceResult;
import com.cydara.entity.LockDeviceBindMasterResult;
import com.cydara.entity.LoginResult;
import com.cydara.entity.MallUrlResult;
import com.cydara.entity.ModifyLoginPasswordResult;
import com.cydara.entity.ModifyVisitorPermissionResult;
import com.cydara.entity.OptionDeviceResult;
import com.cydara.entity.SystemMessageResult;
import com.cydara.entity.ThirdPartyLoginResult;
import com.cydara.entity.UploadPictureResult;
import com.cydara.entity.VasBaseResult;
import com.cydara.entity.VasCloudAlarmResult;
import com.cydara.entity.VasDevicePermissionListResult;
import com.cydara.entity.VasPermissionResult;
import com.cydara.entity.VasPlayBackListResult;
import com.cydara.entity.VasPlaybackableResult;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface HttpService {
    @POST("Account/Bind/BindAccountEx.ashx")
    Observable<HttpResult> setBindDeviceAccount(@Query("Account") String account, @Query("DevID") String deviceID, @Query("BindAccount") String bindAccount, @Query("Level") String level, @Query("NickName") String nickName);

    /**
     * Uses the same Account and DevID pair as the bind, remove and nickname calls. The list comes
     * back as a plain HttpResult, so its data shape is not typed here.
     */
    @POST("Account/Bind/SearchBindAccountEx.ashx")
    Observable<HttpResult> getBindDeviceAccountList(@Query("Account") String account, @Query("DevID") String deviceID);

    @POST("Account/Bind/RemoveBindEx.ashx")
    Observable<HttpResult> deleteBindDeviceAccount(@Query("Account") String account, @Query("DevID") String deviceID, @Query("BindAccount") String bindAccount);

    @POST("Account/Bind/ModifyNickname.ashx")
    Observable<HttpResult> modifyNikeName(@Query("Account") String account, @Query("DevID") String deviceID, @Query("NickName") String nickName);

    @POST("Account/Bind/SearchBindDev.ashx")
    Observable<HttpResult> getDeviceList(@Query("Account") String account);


    /**
     * Takes no arguments, so the session it refers to comes only from the UserID and SessionID the
     * interceptor appends.
     */
    @POST("Users/Logout.ashx")
    Observable<HttpResult> exit_application();

    /**
     * Sends one id per push channel in a single call. An id passed as null drops that parameter
     * from the query.
     */
    @POST("Users/UploadPushParam.ashx")
    Observable<HttpResult> bindThirdPush(@Query("isInland") String isInland, @Query("GeTuiID") String geTuiID,
                                         @Query("MeiZuID") String meizuID, @Query("AliID") String aliID, @Query("isDebug") String isDebug,
                                         @Query("Brand") String brand);

    /**
     * Shares its path with getSystemMessageByMsgId, and the two requests differ only by the Index
     * parameter. PageSize is sent as text.
     */
    @POST("business/seller/recommendinfo.ashx")
    Observable<SystemMessageResult> getSystemMessage(@Query("StoreID") String storeid, @Query("Option") String option, @Query("PageSize") String pageSize);

    @POST("business/seller/recommendinfo.ashx")
    Observable<SystemMessageResult> getSystemMessageByMsgId(@Query("StoreID") String storeid, @Query("Index") String Index, @Query("Option") String option, @Query("PageSize") String pageSize);

    /**
     * Two overloads share this path, and Java picks between them by argument count: four here,
     * eight in the other. Only this one sends SessionID2.
     */
    @POST("Users/LoginCheck.ashx")
    Observable<LoginResult> login(@Query("User") String user,
                                  @Query("Pwd") String pwd,
                                  @Query("VersionFlag") String VersionFlag,
                                  @Query("SessionID2") String SessionID2);

    /**
     * Sends AppVersion, AppOS, AppName and Language itself. Through HttpSender's client each of
     * these names then appears twice, once from here and once from the interceptor.
     */
    @POST("Users/LoginCheck.ashx")
    Observable<LoginResult> login(@Query("AppVersion") String AppVersion,
                                  @Query("AppOS") String AppOS,
                                  @Query("AppName") String AppName,
                                  @Query("Language") String Language,
                                  @Query("User") String user,
                                  @Query("Pwd") String pwd,
                                  @Query("VersionFlag") String VersionFlag,
                                  @Query("DomainList") String DomainList);

    @POST("Users/ThirdLogin.ashx")
    Observable<ThirdPartyLoginResult> ThirdLogin(@Query("Option") String Option,
                                                 @Query("PlatformType") String PlatformType,
                                                 @Query("UnionID") String UnionID,
                                                 @Query("Sign") String Sign,
                                                 @Query("User") String User,
                                                 @Query("UserPwd") String UserPwd,
                                                 @Query("StoreID") String StoreID,
                                                 @Query("SessionID2") String SessionID2);

    /**
     * Pwd and RePwd both travel as query values; this interface does not check that they match.
     */
    @POST("Users/RegisterCheck.ashx")
    Observable<HttpResult> register(@Query("VersionFlag") String VersionFlag,
                                    @Query("Email") String Email,
                                    @Query("CountryCode") String CountryCode,
                                    @Query("PhoneNO") String PhoneNO,
                                    @Query("Pwd") String Pwd,
                                    @Query("RePwd") String RePwd,
                                    @Query("VerifyCode") String VerifyCode,
                                    @Query("IgnoreSafeWarning") String IgnoreSafeWarning);

    /**
     * Shares its path with setAccountInfo and sends the "Opion" name exactly as spelled. The reply
     * is parsed as AccountInfoResult here and as a plain HttpResult there.
     */
    @POST("Users/UpdateSafeSet.ashx")
    Observable<AccountInfoResult> getAccountInfo(@Query("Opion") String Opion);

    @POST("Users/ModifyPwd.ashx")
    Observable<ModifyLoginPasswordResult> modifyLoginPassword(@Query("OldPwd") String OldPwd, @Query("Pwd") String Pwd, @Query("RePwd") String RePwd);

    @POST("Users/ModifyNickname.ashx")
    Observable<HttpResult> modifyUserNickname(@Query("NickName") String NickName);

    @POST("api/deviceinfo/position.ashx")
    Observable<HttpResult> uploadLocation(@Query("PositionInfo") String positionInfo);

    /**
     * Pairs with verifyPhoneCode, which takes the same CountryCode and PhoneNO names plus the
     * received VerifyCode.
     */
    @POST("Users/PhoneCheckCode.ashx")
    Observable<HttpResult> getPhoneCode(@Query("CountryCode") String countryCode, @Query("PhoneNO") String phoneNO);

    @POST("Users/PhoneVerifyCodeCheck.ashx")
    Observable<HttpResult> verifyPhoneCode(@Query("CountryCode") String countryCode, @Query("PhoneNO") String phoneNO, @Query("VerifyCode") String verifyCode);

    @POST("Users/GetCountryCodeList.ashx")
    Observable<GetCountryCodeListResult> getCountryCodeList();

    @POST("Users/UpdateSafeSet.ashx")
    Observable<HttpResult> setAccountInfo(@Query("Opion") String Opion, @Query("Email") String Email, @Query("CountryCode") String CountryCode,
                                          @Query("PhoneNO") String PhoneNO, @Query("UserPwd") String UserPwd, @Query("BindFlag") String BindFlag,
                                          @Query("PhoneCheckCode") String PhoneCheckCode);

    @POST("Relationship/BindOwner.ashx")
    Observable<DeviceBindMasterResult> deviceBindMaster(@QueryMap Map<String, Object> paramsMap);

    @POST("Relationship/LockDeviceBindOwner.ashx")
    Observable<LockDeviceBindMasterResult> lockDeviceBindMaster(@Query("DeviceID") String DeviceID);

    @POST("Users/InitPassword.ashx")
    Observable<HttpResult> initPassword(@Query("Password") String Password);

    /**
     * Takes no arguments; the only app details it sends are the ones the interceptor appends, such
     * as AppVersion and AppOS.
     */
    @POST("api/app/checkupgrade.ashx")
    Observable<AppUpdateResult> appUpdate();

    @POST("api/Device/GetUpgInfo.ashx")
    Observable<DeviceVersionUpdateInfoResult> getDeviceVersionUpdateInfo(@Query("VersionList") String VersionList);

    /**
     * Shares its path with getAlarmRecordList, which sends the same parameters plus MsgIndex.
     */
    @POST("Alarm/AlarmRecordEx.ashx")
    Observable<HttpResult> getAlarmMessage(@Query("PageSize") String PageSize, @Query("Option") String Option);

    @POST("Alarm/AlarmRecordEx.ashx")
    Observable<HttpResult> getAlarmRecordList(@Query("MsgIndex") String MsgIndex, @Query("PageSize") String PageSize, @Query("Option") String Option);

    @POST("Account/IsAccountExisted.ashx")
    Observable<HttpResult> getAccountExist(@Query("Account") String Account);

    @POST("Password/GetAccountByEmail.ashx")
    Observable<HttpResult> sendEmail(@Query("Email") String Email);

    @POST("Password/GetAccountByPhoneNO.ashx")
    Observable<GetAccountByPhoneNoResult> getAccountByPhoneNO(@Query("CountryCode") String CountryCode, @Query("PhoneNO") String PhoneNO);

    @POST("Password/CheckPhoneVKey.ashx")
    Observable<CheckPhoneVKeyResult> getCheckPhoneVKey(@Query("ID") String ID, @Query("VKey") String VKey, @Query("CountryCode") String CountryCode, @Query("PhoneNO") String PhoneNO, @Query("PhoneVerifyCode") String PhoneVerifyCode);

    @POST("Password/ResetPWD.ashx")
    Observable<HttpResult> resetPwd(@Query("ID") String ID, @Query("VKey") String VKey, @Query("NewPwd") String NewPwd, @Query("ReNewPwd") String ReNewPwd);

    @POST("Relationship/GetGuestList.ashx")
    Observable<GetGuestListResult> getGuestList(@Query("DeviceID") String deviceID);

    @POST("Relationship/GetSharedDevInfo.ashx")
    Observable<GetSharedDeviceInfoResult> getSharedDeviceInfo(@Query("InviteCode") String inviteCode);

    @POST("Relationship/ModifyGuestPermission.ashx")
    Observable<ModifyVisitorPermissionResult> ModifyVisitorPermission(@Query("DeviceID") String deviceID, @Query("GuestID") String guestID, @Query("Permission") String permission);

    @POST("Relationship/DeleteGuestInfo.ashx")
    Observable<HttpResult> deleteGuestInfo(@Query("DeviceID") String deviceID, @Query("GuestID") String guestID);

    @POST("Relationship/DeleteOwnerInfo.ashx")
    Observable<HttpResult> deleteMasterInfo(@Query("DeviceID") String DeviceID, @Query("PackageOption") String PackageOption);

    @POST("Relationship/UpgradeDeviceInfo.ashx")
    Observable<OptionDeviceResult> upgradeDeviceInfo(@Query("DeviceInfo") String DeviceInfo);

    @POST("Relationship/GetShareLink.ashx")
    Observable<GetInviteCodeResult> getInviteCode(@Query("DeviceID") String deviceID, @Query("Permission") String permission);

    /**
     * Like deviceBindMaster, the four Relationship device calls here take free-form maps, so their
     * parameter names are set by the callers and not checked here.
     */
    @POST("Relationship/LoadDeviceInfo.ashx")
    Observable<LoadDeviceResult> loadDeviceInfo(@QueryMap Map<String, Object> paramsMap);

    @POST("Relationship/DeleteDevice.ashx")
    Observable<OptionDeviceResult> deleteDevice(@QueryMap Map<String, Object> paramsMap);

    @POST("Relationship/ModifyDevice.ashx")
    Observable<OptionDeviceResult> modifyDevice(@QueryMap Map<String, Object> paramsMap);

    @POST("Relationship/AddDevice.ashx")
    Observable<OptionDeviceResult> addDevice(@QueryMap Map<String, Object> paramsMap);

    @POST("Relationship/GetDevPwd.ashx")
    Observable<GetDevicePwdResult> getDevicePwd(@Query("DeviceID") String DeviceID);

    @POST("AppInfo/getappstartinfo.ashx")
    Observable<GetStartInfoResult> getLogoStartInfo(@Query("SellerID") String SellerID);

    @Multipart
    @POST("res/pic/upload")
    Observable<UploadPictureResult> uploadImage(@Query("ftag") String ftag, @Part MultipartBody.Part file);

    /**
     * Sends sessionid and fappuserid explicitly, next to the SessionID and UserID the interceptor
     * appends. OkHttp treats the differently cased names as separate parameters, so all of them
     * are sent.
     */
    @POST("feedback/add")
    Observable<FeedbackInfoResult> addFeedback(@Query("sessionid") String sessionid, @Query("ftel") String ftel,
                                               @Query("fmsg") String fmsg, @Query("furl") String furl,
                                               @Query("ftype") String ftype, @Query("fappversion") String fappversion,
                                               @Query("fappuserid") String fappuserid, @Query("fteltype") String fteltype);

    @POST("vas/push/bindalidevid")
    Observable<HttpResult> bindALiPush(@Query("deviceToken") String deviceToken, @Query("fuserid") String fuserid,
                                       @Query("isDebug") String isDebug);

    @POST("vas/push/cancelalidevid")
    Observable<HttpResult> unBindALiPush();

    /**
     * Retrofit passes the full generic return type to Gson, so the wrapper is filled with a list
     * of VasCloudAlarmResult objects rather than untyped maps.
     */
    @POST("vas/ja/v1/vas/msg/list")
    Observable<VasBaseResult<List<VasCloudAlarmResult>>> loadCloudMsgList(@Query("msgid") String msgid, @Query("read") String msgStatus);

    @POST("vas/ja/v1/vas/msg/detail")
    Observable<VasBaseResult<VasCloudAlarmResult>> getCloudMsgDetail(@Query("msgid") String msgid);

    @POST("vas/ja/v1/vas/msg/delete")
    Observable<HttpResult> removeCloudMsgById(@Query("msgItem") String msgItem);

    @POST("vas/ja/v1/vas/msg/deleteAll")
    Observable<HttpResult> clearCloudMsgList();

    /**
     * n_timestamp is plain text, so the caller decides its unit and format.
     */
    @POST("vas/ja/v1/vas/msg/monitor")
    Observable<HttpResult> noteMonitorEvent(@Query("device_id") String device_id, @Query("notice_type") String notice_type,
                                            @Query("message") String message, @Query("n_timestamp") String n_timestamp);

    @POST("AppInfo/getstorelinks.ashx")
    Observable<MallUrlResult> getMallUrl(@Query("StoreID") String StoreId);

    @POST("AppInfo/SetStoreID.ashx")
    Observable<HttpResult> setStoreId(@Query("StoreID") String storeId);

    /**
     * Both video queries send device_id and timezone. The list and play calls differ in return
     * type and in the date parameter that getPlaybackList adds.
     */
    @POST("vas/ja/v1/vas/video/list")
    Observable<VasBaseResult<List<VasPlaybackableResult>>> queryPlaybackableList(@Query("device_id") String device_id, @Query("timezone") String timezone);

    @POST("vas/ja/v1/vas/video/play")
    Observable<VasBaseResult<List<VasPlayBackListResult>>> getPlaybackList(@Query("device_id") String device_id, @Query("date") String date, @Query("timezone") String timezone);

    /**
     * The download URL arrives as a bare string inside the VasBaseResult wrapper.
     */
    @POST("vas/ja/v1/vas/video/downloadUrl")
    Observable<VasBaseResult<String>> getPlaybackDownloadUrl(@Query("device_id") String device_id, @Query("begin") String begin, @Query("end") String end);

    /**
     * Checks one device for the given type, while queryAllDeviceVasPermission takes only the
     * device id and returns a list result.
     */
    @POST("vas/ja/v1/vas/package/permission")
    Observable<VasBaseResult<VasPermissionResult>> getPermission(@Query("device_id") String deviceId, @Query("type") String type);

    @POST("vas/ja/v1/vas/package/deviceown")
    Observable<VasBaseResult<VasDevicePermissionListResult>> queryAllDeviceVasPermission(@Query("device_id") String deviceId);
}
