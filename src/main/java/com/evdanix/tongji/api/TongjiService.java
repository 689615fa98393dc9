/*
 * Retrofit interface for the two tracking endpoints. Each one POSTs the given map as a
 * form-encoded body to a path relative to the client's base URL.
 */
package com.evdanix.tongji.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TongjiService {

	/**
	 * 用户观看视频记录的新增，记录用户观看的时长，时间等
	 */
	@FormUrlEncoded
	@POST("trackVideoLook/add")
	Call<Object> addTrackVideoLook(@FieldMap Map<String, Object> mapParams);
	/**
	 * 用户下载视频的记录，记录视频的id等
	 */
	@FormUrlEncoded
	@POST("trackVideoDownload/add")
	Call<Object> addTrackVideoDownload(@FieldMap Map<String, Object> mapParams);
	
}
