/*
 * Declares the Retrofit calls for Bluetooth locks. Each method maps to a relative GET path that is
 * resolved against the Retrofit instance's base URL, and each argument becomes a query parameter;
 * the returned Observable sends the request only when it is subscribed. DHBaseResult answers keep
 * just code and msg, while JsonObject answers keep the whole body. With DHProgressSubscriber,
 * either kind reaches onError when its code is non-zero.
 */
package com.callavex.http.service;

import com.callavex.http.DHBaseResult;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Bluetooth locks: binding, attributes, shares, ciphers and records.
 */
public interface DHBlelockService {
    /**
     * Retrofit leaves a String or Integer argument out of the query when it is null, rather than
     * sending it empty.
     */
    @GET("lock/share")
    Observable<JsonObject> lockShare(@Query("fdeviceid") String fdeviceid, @Query("faccount") String faccount, @Query("fcode1") String fcode1, @Query("fcode2") String fcode2);

    /**
     * pageno and pagesize are Integer, so passing null drops paging from the query altogether.
     */
    @GET("lock/shareList")
    Observable<JsonObject> getlockShareList(@Query("fdeviceid") String fdeviceid, @Query("pageno") Integer pageno, @Query("pagesize") Integer pagesize);

    /**
     * The answer is read as DHBaseResult, so Gson keeps only code and msg and drops any other
     * field the server sends.
     */
    @GET("lock/stopShare")
    Observable<DHBaseResult> stopLockShare(@Query("fdeviceid") String fdeviceid, @Query("fuserid") String fuserid, @Query("fcode1") String fcode1, @Query("fcode2") String fcode2);

    @GET("lock/stopAllShare")
    Observable<JsonObject> StopLockAllShare(@Query("fdeviceid") String fdeviceid, @Query("fcode1") String fcode1, @Query("fcode2") String fcode2);

    /**
     * bindLock and confirmLockBind are keyed by frealid, while most calls here take fdeviceid or
     * fmanageid.
     */
    @GET("lock/bind")
    Observable<JsonObject> bindLock(@Query("frealid") String frealid, @Query("ftype") Integer ftype, @Query("ffirmware") String ffirmware,
                                    @Query("fenergy") Integer fenergy, @Query("fbluetooth") String fbluetooth);

    @GET("lock/confirmBind")
    Observable<JsonObject> confirmLockBind(@Query("frealid") String frealid, @Query("fmanageid") String fmanageid);

    @GET("lock/unbind")
    Observable<DHBaseResult> unbindLock(@Query("fdeviceid") String fdeviceid, @Query("fmanageid") String fmanageid);

    @GET("lock/setAttr")
    Observable<DHBaseResult> rsetLockAttr(@Query("fdeviceid") String fdeviceid, @Query("fname") String fname, @Query("fenergy") Integer fenergy, @Query("ffirmware") String ffirmware);

    @GET("lock/attr")
    Observable<JsonObject> getLockAttr(@Query("fdeviceid") String fdeviceid);

    @GET("lock/manageId")
    Observable<JsonObject> getLockManageID(@Query("frealid") String frealid);

    /**
     * fclear is an Integer, so null omits it instead of sending 0.
     */
    @GET("lock/dynaCip")
    Observable<JsonObject> getLockDynaCip(@Query("fmanageid") String fmanageid, @Query("fclear") Integer fclear);

    @GET("lock/confirmDynaCip")
    Observable<JsonObject> confirmLockDynaCip(@Query("fmanageid") String fmanageid);

    /**
     * fvalidtime is a primitive int, so unlike the Integer parameters it is always sent, as 0 when
     * the caller has no value.
     */
    @GET("lock/createNumcip")
    Observable<JsonObject> createNumcip(@Query("fdeviceid") String fdeviceid, @Query("fvalidtime") int fvalidtime);

    @GET("lock/numcipList")
    Observable<JsonObject> getLockNumcipList(@Query("fdeviceid") String fdeviceid, @Query("pageno") Integer pageno, @Query("pagesize") Integer pagesize);

    @GET("lock/deleteNumcip")
    Observable<JsonObject> deleteLockNumcip(@Query("fmanageid") String fmanageid, @Query("fid") String fid);

    @GET("lock/uploadRecord")
    Observable<DHBaseResult> uploadLockRecord(@Query("fdeviceid") String fdeviceid, @Query("log") String log);

    /**
     * fbegintime and fendtime go out exactly as the caller formats them, because no date
     * conversion happens here.
     */
    @GET("lock/records")
    Observable<JsonObject> getLockRecordList(@Query("fdeviceid") String fdeviceid, @Query("fbegintime") String fbegintime, @Query("fendtime") String fendtime,
                                             @Query("pageno") Integer pageno, @Query("pagesize") Integer pagesize);

    @GET("lock/owner")
    Observable<JsonObject> findOwner(@Query("fdeviceid") String fdeviceid);
}
