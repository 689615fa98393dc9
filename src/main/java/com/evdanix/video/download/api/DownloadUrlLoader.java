/*
 * Resolves a course video's download URL, registers a new download for it and reports the outcome
 * through a ResultCallback. setParams must come before start, which requests the URL on the
 * manager's current line. The observer sorts the answer and picks a URL for getLeDownloadUrl, or
 * falls back once to the other line through retryOnOtherLine. getLeDownloadUrl builds the target
 * path, adds the download to the manager and records it in the DAO. The lineSwitched flag ties the
 * retry to one start, so each start makes at most two requests.
 */
package com.evdanix.video.download.api;

import android.content.Context;
import android.text.TextUtils;

import com.evdanix.tongji.track.TrackVideoReporter;
import com.evdanix.video.api.ApiFactory;
import com.evdanix.onlineconfig.retrofit.BaseModle;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.VideoUrlBean;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.db.VideoDownloadDao;
import com.evdanix.video.download.DownloadManager;
import com.evdanix.video.download.rx.RxBus;
import com.evdanix.video.utils.CacheSizeUtils;
import com.lidroid.xutils.exception.DbException;
import com.tencent.mars.xlog.Log;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadUrlLoader {
	private Context context;
	private int courseId;
	private int videoId;
	private String diccodeName;
	private int videoType;
	private LectureCache videoDb;
	private DownloadManager downloadManager;
	private UserVideoInfo userInfo;
	private VideoDownloadDao downloadDao;
	private ResultCallback callback;
	private boolean lineSwitched;


	public DownloadUrlLoader(Context context, LectureCache videoDb, UserVideoInfo userInfo, VideoDownloadDao downloadDao, DownloadManager downloadManager, ResultCallback callback) {
		this.context = context;
		this.videoDb = videoDb;
		this.downloadManager = downloadManager;
		this.userInfo = userInfo;
		this.downloadDao = downloadDao;
		this.callback = callback;
	}
	public void setParams(int courseId, int videoId, int videoType, String diccodeName){
		this.courseId = courseId;
		this.videoId = videoId;
		this.diccodeName = diccodeName;
		this.videoType = videoType;
	}
	/**
	 * Resets lineSwitched so this start may again try the other line once. isShowRingDialog is 1
	 * for the first request and is kept for the retry.
	 */
	public void start(boolean isSavedSD){
		lineSwitched = false;
		setDownloadNode(isSavedSD, courseId, videoId, downloadManager.getVideoLine(context), 1);
	}
	private void retryOnOtherLine(boolean isSavedSD, int courseId, int videoId, int downloadNode, int isShowRingDialog) {
		if (lineSwitched) {
			// Both lines tried: the caller hears the failure as state 0, with no path.
			callback.onResult(0,null);
			return;
		}
		lineSwitched = true;
		setDownloadNode(isSavedSD, courseId, videoId, downloadNode == 1 ? 2 : 1, isShowRingDialog);
	}
	private void setDownloadNode(final boolean isSavedSD, final int courseId, final int videoId, final int downloadNode, final int isShowRingDialog) {
		Observable<BaseModle<List<VideoUrlBean>>> urlsObserve = ApiFactory.getVideoApi(context).getVideoUrl(courseId, videoId, downloadNode, isShowRingDialog ,2);
		Observer<BaseModle<List<VideoUrlBean>>> observer = new Observer<BaseModle<List<VideoUrlBean>>>() {
			@Override
			public void onSubscribe(@NonNull Disposable d) {
				// RxBus groups by the key's class, so this String-keyed subscription shares a
				// group with every other String key.
				RxBus.getInstance().addSubscription("popdownloadVideoUrl", d);
			}
			@Override
			public void onNext(@NonNull BaseModle<List<VideoUrlBean>> resInfoDataModel) {
				handleResult(resInfoDataModel);
			}
			@Override
			public void onError(@NonNull Throwable e) {
				Log.e("newvideopath", e.toString());
				// Retries on the other line: 1 becomes 2, anything else becomes 1. The other line
				// is tried only once per start.
				retryOnOtherLine(isSavedSD, courseId, videoId, downloadNode, isShowRingDialog);
			}
			@Override
			public void onComplete() {
			}
			private void handleResult(BaseModle<List<VideoUrlBean>> dataModel) {
				// Only states 0 and -1 are handled; any other state ends the chain without calling
				// the callback, so the caller hears nothing for that start.
				switch (dataModel.getState()) {
					case 0:
						// A state-0 answer with no entries counts as a failure of this line, the
						// same as -1 or an error.
						if (dataModel.getResInfo() == null || dataModel.getResInfo().size() <= 0) {
							retryOnOtherLine(isSavedSD, courseId, videoId, downloadNode, isShowRingDialog);
							return;
						}
						Comparator<VideoUrlBean> comparator = new Comparator<VideoUrlBean>() {
							public int compare(VideoUrlBean videoUrlBean, VideoUrlBean t1) {
								// Orders by videoDefinition ascending, returning -1, 0 or 1 as
								// Integer.compare would.
								return videoUrlBean.getVideoDefinition() < t1.getVideoDefinition() ? -1 : videoUrlBean.getVideoDefinition() == t1.getVideoDefinition() ? 0 : videoUrlBean.getVideoDefinition() > t1.getVideoDefinition() ? 1 : 0;
							}
						};
						Collections.sort(dataModel.getResInfo(), comparator);
						// The sort reorders the response's own list. The second-lowest definition
						// is used when its URL is present, otherwise the lowest: definitions 3, 1,
						// 2 become 1, 2, 3, and the entry with definition 2 is downloaded.
						getLeDownloadUrl(isSavedSD, dataModel.getResInfo().size() > 1 && dataModel.getResInfo().get(1) != null && !TextUtils.isEmpty(dataModel.getResInfo().get(1).getVideoUrl()) ? dataModel.getResInfo().get(1).getVideoUrl() : dataModel.getResInfo().get(0).getVideoUrl(), downloadNode);
						break;
					case -1:
						retryOnOtherLine(isSavedSD, courseId, videoId, downloadNode, isShowRingDialog);
						break;
				}
			}
		};
		urlsObserve.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
	}
	/**
	 * Builds the path as the course's download directory plus <videoId>.mp4, adds the download to
	 * the manager and maps the manager's answer onto the callback states.
	 */
	private void getLeDownloadUrl(boolean isSavedSD, String VideoRealUrl,
								  int datares) {
		Map<String, String> map = new HashMap<>();
		map.put("videoId", String.valueOf(videoId));
		map.put("skuId", String.valueOf(userInfo.getSkuId()));
		map.put("line", String.valueOf(datares));
		MobclickAgent.onEvent(context, "video_down_add",map);
		boolean savedInternalStorage;
		// savedInternalStorage just mirrors isSavedSD. It selects the directory and is stored on
		// the new row.
		if (true == isSavedSD) {
			savedInternalStorage = true;
		} else {
			savedInternalStorage = false;
		}
		String downloadPath = null;
		int duiaId = videoId;
		int isExist = 0;
		downloadPath = CacheSizeUtils.getDownloadDir(context,courseId, savedInternalStorage)+"/"+ duiaId + ".mp4";
		CacheSizeUtils.prepareFile(downloadPath);
		Log.e("Pop_download", "getLeDownloadUrl downloadpath :"
				+ downloadPath + " videourl："
				+ VideoRealUrl+ " sku："+userInfo.getSkuId()+ " userid："
                +userInfo.getUserId());
		// A DbException leaves isExist at 0, which matches neither branch below, so the callback
		// is not called.
		try {
			isExist = downloadManager.addNewDownload(duiaId+"",
					duiaId + "", VideoRealUrl, null, downloadPath,
					true, false, null, null, String
							.valueOf(-1), userInfo.getSkuId(), -1, courseId,
                    diccodeName, null, "0", datares, videoType);
		} catch (DbException e) {
			Log.e("Pop_download",
					"addNewDownload" + e.getMessage());
		}
		// For a return of 1, a DownLoadVideo row is added only when none exists for this id, so
		// repeated adds keep one row. The row starts with download state "false", and the callback
		// then gets state 1 with the path.
		if (isExist == 1) {
			if (!downloadDao.exists(Integer
					.valueOf(duiaId))) {
				DownLoadVideo download = new DownLoadVideo();
				download.setDuiaId(duiaId);
				download.setTitle("");
				download.setSkuId(userInfo.getSkuId());
				download.setDiccodeId(-1);
                download.setDiccodeName(diccodeName);
				download.setCourseId(courseId);
				download.setUserId(userInfo.getUserId());
				download.setIsSavedSD(savedInternalStorage);
				download.setFilePath(downloadPath);
				download.setDownloadState("false");
				download.setVideoType(videoType);
				downloadDao.insert(download);
			}
			TrackVideoReporter.reportVideoDownload(userInfo.getUserId(), String.valueOf(duiaId),
                    diccodeName, userInfo.getSkuId(),0);
			// 友盟统计
			Map statisticsMap = new HashMap<>();
			statisticsMap.put("video_down_num_all",
					"全部用户");
			statisticsMap.put("video_down_num_user", userInfo.isVipUser()? "vip" : "非vip");
			statisticsMap.put("video_down_num_sku", String.valueOf(userInfo.getSkuId() ));
			MobclickAgent.onEvent(context, "video_down_num",
					statisticsMap);
			callback.onResult(1,downloadPath);
		} else if (isExist == 2) {
			if (downloadDao.isDownloaded(Integer
					.valueOf(duiaId))) {
					callback.onResult(2,null);
			} else {
				callback.onResult(3,null);
			}
		}
	}

	public interface ResultCallback{
		/**
		 * State 1 carries the download path; states 0 (both lines failed), 2 and 3 pass null.
		 */
		void onResult(int state, String downloadPath);
	}
}
