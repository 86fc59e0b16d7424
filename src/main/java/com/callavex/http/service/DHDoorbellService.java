/*
 * Declares the Retrofit GET calls for doorbells and peepholes. As with the lock calls, each path
 * is relative to the base URL and each argument becomes a query parameter. Even numeric values
 * such as page numbers, volumes and levels are Strings here, so the caller formats them, and
 * Retrofit leaves a null one out of the query.
 */
package com.callavex.http.service;

import com.callavex.http.DHBaseResult;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Doorbells and peepholes: binding, songs, settings and remote records.
 */
public interface DHDoorbellService {
    @GET("doorbell/unbind")
    Observable<DHBaseResult> unbindDevice(@Query("fdeviceid") String fdeviceid);

    @GET("doorbell/songs")
    Observable<JsonObject> getDeviceSongList(@Query("flang") String flang, @Query("fmodel") String fmodel, @Query("pageno") String pageno, @Query("pagesize") String pagesize);

    @GET("doorbell/info")
    Observable<JsonObject> getDeviceInfo(@Query("fdeviceid") String fdeviceid);

    /**
     * A null argument is left out of the query, so a caller can send only the settings it changes;
     * the answer is read for code and msg only.
     */
    @GET("doorbell/update")
    Observable<DHBaseResult> updateDeviceInfo(@Query("fdeviceid") String fdeviceid, @Query("fbellname") String fbellname, @Query("fvolumeout") String fvolumeout,
                                              @Query("fvolumein") String fvolumein, @Query("fmusicno") String fmusicno);

    /**
     * Has no query parameters of its own.
     */
    @GET("doorbell/leaveMsgTime")
    Observable<JsonObject> getDoorbellLeaveMessageWaitTime();

    @GET("doorbell/alarmInfo")
    Observable<JsonObject> getAlarmInfo(@Query("fdeviceid") String fdeviceid);

    @GET("doorbell/timeZone")
    Observable<JsonObject> getTimeZone(@Query("fdeviceid") String fdeviceid);

    @GET("doorbell/videoFormat")
    Observable<JsonObject> getVideoFormat(@Query("fdeviceid") String fdeviceid);

    /**
     * All seven settings are Strings sent as given, and a null one is omitted.
     */
    @GET("doorbell/setAttr")
    Observable<DHBaseResult> setVideobellAttr(@Query("fdeviceid") String fdeviceid, @Query("ftimezone") String ftimezone, @Query("fvideoformat") String fvideoformat,
                                              @Query("fvmdswitch") String fvmdswitch, @Query("fvmdlevel") String fvmdlevel,
                                              @Query("ftamperalarm") String ftamperalarm, @Query("flowbattery") String flowbattery);

    @GET("doorbell/records")
    Observable<JsonObject> getRemoteRecordList(@Query("fdeviceid") String fdeviceid, @Query("fstarttime") String fstarttime, @Query("fendtime") String fendtime,
                                               @Query("pageno") String pageno, @Query("pagesize") String pagesize);
}
