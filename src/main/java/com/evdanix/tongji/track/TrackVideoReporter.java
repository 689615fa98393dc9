/*
 * Builds a parameter map for a video-watch or video-download event and sends it asynchronously
 * through TongjiApiClient's service. Both methods add a source of "ANDRIOD_" plus
 * TongjiConfig.appSource and skip empty optional strings. The callbacks only log "onResponse" or
 * "onFailure", so no result or error reaches the caller.
 */
package com.evdanix.tongji.track;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.evdanix.tongji.api.TongjiApiClient;

public class TrackVideoReporter {

	/**
	 * videoName, enterTime and updateTime are left out when null or empty, and lookProgress is
	 * left out when negative, so passing -1 omits it. Every other argument is always put into the
	 * map.
	 */
	public static void reportVideoLook(int userId,String videoId, String videoName,int videoSku, int videoType, int durationSecond, int totalDuration, String recordId,String enterTime, String updateTime,int lookProgress) {
		HashMap<String, Object> mParamsMap = new HashMap<String, Object>();
		mParamsMap.put("userId", userId);
		mParamsMap.put("videoId", videoId);
		if(!TextUtils.isEmpty(videoName)){
			mParamsMap.put("videoName", videoName);
		}
		mParamsMap.put("videoSku", videoSku);
		mParamsMap.put("videoType", videoType);
		mParamsMap.put("durationSecond", durationSecond);//单次播放时长
		mParamsMap.put("source", "ANDRIOD_" + TongjiConfig.appSource);
		mParamsMap.put("totalDuration", totalDuration);//已播放总时长
		mParamsMap.put("recordId", recordId);
		if(!TextUtils.isEmpty(enterTime)){
			mParamsMap.put("enterTime", enterTime);//进入时间
		}
		if(!TextUtils.isEmpty(updateTime)){
			mParamsMap.put("updateTime", updateTime);//结束时间
		}
		if(lookProgress >= 0){
			mParamsMap.put("lookProgress", lookProgress);//观看进度
		}

		// enqueue returns at once and the callback runs later. A non-2xx response still arrives in
		// onResponse, so the "onResponse" log alone does not show the server accepted the record.
		Call<Object> call = TongjiApiClient.getService().addTrackVideoLook(mParamsMap);
		call.enqueue(new Callback<Object>() {
			@Override
			public void onResponse(Call<Object> arg0, Response<Object> arg1) {
				Log.e("trackVideoLookAdd", "onResponse");
			}

			@Override
			public void onFailure(Call<Object> arg0, Throwable arg1) {
				Log.e("trackVideoLookAdd", "onFailure");
			}
		});
	}

	/**
	 * Sends the same identity and source fields as reportVideoLook, without any timing or progress
	 * fields. videoName is again skipped when empty.
	 */
	public static void reportVideoDownload(int userId, String videoId, String videoName, int videoSku, int videoType) {
		HashMap<String, Object> mParamsMap = new HashMap<String, Object>();
		mParamsMap.put("userId", userId);
		mParamsMap.put("videoId", videoId);
		if(!TextUtils.isEmpty(videoName)){
			mParamsMap.put("videoName", videoName);
		}
		mParamsMap.put("videoSku", videoSku);
		mParamsMap.put("videoType", videoType);
		mParamsMap.put("source", "ANDRIOD_" + TongjiConfig.appSource);
		
		Call<Object> call = TongjiApiClient.getService().addTrackVideoDownload(mParamsMap);
		call.enqueue(new Callback<Object>() {
			@Override
			public void onResponse(Call<Object> arg0, Response<Object> arg1) {
				Log.e("trackVideoDownloadAdd", "onResponse");
			}

			@Override
			public void onFailure(Call<Object> arg0, Throwable arg1) {
				Log.e("trackVideoDownloadAdd", "onFailure");
			}
		});
	}
}
