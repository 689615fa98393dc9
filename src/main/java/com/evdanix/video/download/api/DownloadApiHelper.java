/*
 * Wraps one DownloadApi implementation behind a process-wide singleton and forwards each call to
 * it one-to-one. init must be called first, because the implementation only creates its download
 * manager, DAOs and lecture helpers in startAll. Several wrapper names differ from what the
 * delegated call does: removeDownloads deletes entries, downloadAll resumes every type-0 download,
 * and deleteCache deletes the selected cached files.
 */
package com.evdanix.video.download.api;

import android.content.Context;

import com.evdanix.video.download.DownloadInfo;
import com.evdanix.video.download.api.DownloadTask.UrlListener;
import com.evdanix.video.download.api.DownloadUrlLoader.ResultCallback;
import com.evdanix.video.download.api.bean.SDcardsize;
import com.evdanix.video.download.api.bean.VideoHasCachBean;

import java.util.List;

public class DownloadApiHelper {
   private static DownloadApiHelper instance = null;
   private Context context;
   private DownloadApi api;

   private DownloadApiHelper(Context context) {
      this.context = context;
      this.api = new DownloadApiImpl(context);
   }

   /**
    * The first call fixes the context. Later calls return that same instance and ignore their
    * argument.
    */
   public static DownloadApiHelper getInstance(Context context) {
      if(instance == null) {
         instance = new DownloadApiHelper(context);
      }

      return instance;
   }

   public void init() {
      // Creates the download manager, DAOs, lecture cache and user info that every other delegated
      // call dereferences.
      this.api.startAll();
   }

   public List<VideoHasCachBean> getCachedVideos() {
      return this.api.getCachedVideos();
   }

   public List<DownloadInfo> getAllDownloads() {
      return this.api.getDownloadList();
   }

   public void removeDownloads(List<DownloadInfo> infos) {
      // addTasks deletes each entry's database record and download, and takes it out of infos.
      // Entries whose database delete fails stay in the list.
      this.api.addTasks(infos);
   }

   public void download(DownloadInfo info, UrlListener listener) {
      this.api.downloadVideo(info, listener);
   }

   public void pauseAll() {
      this.api.stopAll();
   }

   public void downloadAll(UrlListener listener) {
      // registerListener resumes every paused or failed type-0 download and calls onStart once per
      // type-0 entry.
      this.api.registerListener(listener);
   }

   public void deleteCache(List<VideoHasCachBean> beans) {
      this.api.setCachedVideos(beans);
   }

   public SDcardsize getSdcardSize() {
      return this.api.getSdcardSize();
   }

   public void startCacheTask(int courseId, int videoId, int videoType, String courseName, ResultCallback callback) {
      this.api.fetchDownloadUrl(courseId, videoId, videoType, courseName, callback);
   }
}
