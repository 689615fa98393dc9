/*
 * Declares what a download service offers: starting and stopping all downloads, queueing one or
 * many tasks, fetching a course video's download URL, reporting storage size, and reading or
 * replacing the lists of tasks and cached videos.
 */
package com.evdanix.video.download.api;

import com.evdanix.video.download.DownloadInfo;
import com.evdanix.video.download.api.bean.SDcardsize;
import com.evdanix.video.download.api.bean.VideoHasCachBean;

import java.util.List;

public interface DownloadApi {
	void startAll();
	void stopAll();
	void downloadVideo(DownloadInfo info, DownloadTask.UrlListener urlListener);
	SDcardsize getSdcardSize();
	void fetchDownloadUrl(int courseId, int videoId, int videoType, String courseName, DownloadUrlLoader.ResultCallback callback);
	void addTasks(List<DownloadInfo> tasks);
	void registerListener(DownloadTask.UrlListener listener);
	List<DownloadInfo> getDownloadList();
	List<VideoHasCachBean> getCachedVideos();
	void setCachedVideos(List<VideoHasCachBean> list);

}
