/*
 * Declares three endpoints: version lookup, a parameter list filtered by a time value, and a
 * streamed download of an absolute URL.
 */
package com.evdanix.onlineconfig.retrofit;

import com.evdanix.onlineconfig.bean.ParamListBean;
import com.evdanix.onlineconfig.bean.VersionBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface VersionApi {
    @GET("appBack/getVersion")
    Call<BaseModle<VersionBean>>getVersion(@Query("appType")int appType, @Query("platform") int platform);

    @GET("appBack/getParamList")
    Call<BaseModle<List<ParamListBean>>>getParamList(@Query("appType")int appType, @Query("platform")int platform, @Query("time")long time);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String downloadUrl);
}
