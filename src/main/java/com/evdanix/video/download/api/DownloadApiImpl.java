/*
 * Implements the download API over a download manager, a video DAO and a lecture cache. The helper
 * fields start null, so startAll must run before any other method. downloadVideo toggles one
 * entry: a running entry is paused, and a failed or cancelled one is resumed. On a second failure
 * it rebuilds the save path, and otherwise it switches the node through DownloadTask using the
 * mode read from online params. getCachedVideos turns the stored videos into a flat list of
 * chapter-header and video items. The bulk methods act on video type 0.
 */
package com.evdanix.video.download.api;

import android.content.Context;
import android.text.TextUtils;

import com.evdanix.onlineconfig.manager.OnlineParamManager;
import com.evdanix.video.R;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.db.DownloadCourseDao;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.db.LectureDbManager;
import com.evdanix.video.db.VideoDownloadDao;
import com.evdanix.video.download.DownloadInfo;
import com.evdanix.video.download.DownloadManager;
import com.evdanix.video.download.DownloadService;
import com.evdanix.video.download.api.DownloadTask.DownloadCallback;
import com.evdanix.video.download.api.DownloadTask.UrlListener;
import com.evdanix.video.download.api.DownloadUrlLoader.ResultCallback;
import com.evdanix.video.download.api.bean.SDcardsize;
import com.evdanix.video.download.api.bean.VideoHasCachBean;
import com.evdanix.video.utils.CacheSizeUtils;
import com.evdanix.video.utils.FileUtils;
import com.evdanix.video.utils.NetStorageUtils;
import com.evdanix.video.utils.NetworkUtils;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.utils.PrefUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadApiImpl implements DownloadApi {
   private Context context;
   private DownloadManager downloader;
   private DownloadCourseDao dbHelper;
   private LectureCache lectureHelper;
   private VideoDownloadDao videoDao;
   private UserVideoInfo userVideoInfo;
   /**
    * Read once at construction. getSdcardSize uses this stored value, while downloadVideo checks
    * Wi-Fi again on each call.
    */
   private boolean isWifi = false;
   /**
    * Passed to DownloadTask.switchNode when a failed download has not yet reached switch-node
    * state 2.
    */
   private int nodeMode = 0;

   public DownloadApiImpl(Context context) {
      this.context = context;
      this.isWifi = NetStorageUtils.isWifi(context);
      // online param "datares": empty or "1" selects node mode 1, anything else mode 2
      String dataRes = OnlineParamManager.getInstance().getParam(this.context, "datares");
      if(dataRes.isEmpty()) {
         this.nodeMode = 1;
      } else if(dataRes.equals("1")) {
         this.nodeMode = 1;
      } else {
         this.nodeMode = 2;
      }

   }

   @Override
   public void startAll() {
      this.downloader = DownloadService.getDownloadManager(this.context);
      this.dbHelper = new DownloadCourseDao(this.context);
      this.videoDao = new VideoDownloadDao(this.context);
      this.lectureHelper = LectureCache.getInstance();
      this.userVideoInfo = LectureDbManager.getInstance().getUserVideoInfo(this.context);
   }

   @Override
   public List<DownloadInfo> getDownloadList() {
      return this.getDownloadsByType(0);
   }

   @Override
   public void addTasks(List<DownloadInfo> infos) {
      // An explicit iterator is used so that iterator.remove can drop each deleted entry from the
      // caller's list while looping, so the list must support removal.
      Iterator<DownloadInfo> iterator = infos.iterator();

      while(iterator.hasNext()) {
         DownloadInfo info = iterator.next();

         try {
            // The database row is deleted first. If that throws DbException, the entry is neither
            // removed from the list nor from the downloader.
            this.videoDao.deleteVideo(Integer.valueOf(info.getVideoId()).intValue());
            iterator.remove();
            this.downloader.removeDownload(info);
         } catch (DbException e) {
            ;
         }
      }

   }

   @Override
   public void downloadVideo(DownloadInfo info, UrlListener listener) {
      DownloadTask task = DownloadTask.getInstance(this.context, this.downloader, listener);
      HttpHandler.State state = info.getState();
      // Only these five states are handled. Any other state, such as a finished download, does
      // nothing and never calls onStart.
      switch(state) {
      case WAITING:
      case STARTED:
      case LOADING:
         try {
            this.downloader.pauseDownload(info);
         } catch (DbException e) {
            Log.e("NewDownloadActivity", "initOpration downloadVideo Loading" + e.getMessage(), e);
         }

         // Called even when pauseDownload threw.
         if(listener != null) {
            listener.onStart();
         }
         break;
      case CANCELLED:
      case FAILURE:
         // Without a network only onUrl gets the message; the state stays unchanged and onStart is
         // not called.
         if(!NetworkUtils2.isNetworkAvailable(this.context)) {
            if(listener != null) {
               listener.onUrl(this.context.getString(R.string.ssx_no_net));
            }
            break;
         }

         try {
            // Failure handling runs in two rounds, keyed on switchNode. A value of 2 gets a
            // save-path rebuild and a plain resume. Any other value gets a node switch, which goes
            // through the DownloadTask.
            if(info.getState() == HttpHandler.State.FAILURE) {
               Log.e("DownloadManager", " new download activity :" + info.isSwitchNode());
               if(info.isSwitchNode() == 2) {
                  info.setSwitchNode(0);
                  info.setState(HttpHandler.State.WAITING);
                  Video.Lecture lecture = LectureCache.getInstance().getLecture(this.context, Integer.parseInt(info.getVideoId()));
                  // Off Wi-Fi, the path is rebuilt and stored whenever a network is available. For
                  // a lecture with id 42 it becomes "<video dir>/42.mp4", and the DAO is told
                  // false.
                  if(!NetStorageUtils.isWifi(this.context)) {
                     if(NetworkUtils.isAvailable(this.context)) {
                        String savePath = CacheSizeUtils.getVideoDir(this.context, lecture) + "/" + lecture.getId() + ".mp4";
                        info.setFileSavePath(savePath);
                        Log.e("DownloadManager", " new download activity row :" + this.videoDao.updateFilePath(lecture.getId(), savePath, false));
                     }
                  } else {
                     // On Wi-Fi, the directory variant called with true is used. The path and the
                     // database are only rewritten when the stored path differs or its file is
                     // missing.
                     String savePath = CacheSizeUtils.getVideoDir(this.context, lecture, true) + "/" + lecture.getId() + ".mp4";
                     File file = new File(info.getFileSavePath());
                     if(!info.getFileSavePath().equals(savePath) || !file.exists()) {
                        info.setFileSavePath(savePath);
                        Log.e("DownloadManager", " new download activity row :" + this.videoDao.updateFilePath(lecture.getId(), savePath, true));
                     }
                  }

                  PrefUtils.putBoolean(this.context, "isShowFeedBack", false);
                  RequestCallBack<File> callback = new DownloadCallback();
                  // The existing handler's callback is reused so that listeners already attached
                  // to this download keep receiving progress. Otherwise a fresh DownloadCallback
                  // is used.
                  if(info.getHandler() != null) {
                     callback = info.getHandler().getRequestCallBack();
                  }

                  this.downloader.resumeDownload(info, callback);
               } else {
                  Log.e("NewDownloadAcctivity", "点击下载视频失败重新连接节点：");
                  info.setState(HttpHandler.State.WAITING);
                  task.switchNode(info, this.nodeMode);
               }
            } else {
               // A cancelled entry is resumed directly, and switchNode is set to 1.
               info.setState(HttpHandler.State.WAITING);
               info.setSwitchNode(1);
               PrefUtils.putBoolean(this.context, "isShowFeedBack", false);
               RequestCallBack<File> callback = new DownloadCallback();
               if(info.getHandler() != null) {
                  callback = info.getHandler().getRequestCallBack();
               }

               this.downloader.resumeDownload(info, callback);
            }
         } catch (Exception e) {
            // Any exception is only logged, including one from a lecture lookup or path building.
            // onStart below still fires.
            Log.e("NewDownloadActivity", "downloadVideo FAILURE " + e.getMessage(), e);
         }

         if(listener != null) {
            listener.onStart();
         }
      }

   }

   @Override
   public void stopAll() {
      this.pauseByType(0);
   }

   @Override
   public void registerListener(UrlListener listener) {
      this.downloadAllByType(listener, 0);
   }

   @Override
   public void setCachedVideos(List<VideoHasCachBean> beans) {
      // Only beans that are selected and carry a DownLoadVideo are handled. The file is deleted
      // first, then the row keyed by getDuiaId. The beans themselves stay in the list.
      Iterator<VideoHasCachBean> iterator = beans.iterator();

      while(iterator.hasNext()) {
         VideoHasCachBean bean = iterator.next();
         if(bean.isSelected() && bean.getDownLoadVideo() != null) {
            String filePath = bean.getDownLoadVideo().getFilePath();
            Log.e("deleteFileAndDBbyDicId", "  videoFilePath:" + filePath + " videoId:" + bean.getDownLoadVideo().getId());
            FileUtils.deleteFile(filePath);
            this.videoDao.deleteVideo(bean.getDownLoadVideo().getDuiaId());
         }
      }

   }

   @Override
   public List<VideoHasCachBean> getCachedVideos() {
      List<VideoHasCachBean> result = new ArrayList<>();
      List<DownLoadVideo> videos = this.videoDao.getAllVideos();

      // Before the beans are built, each video whose lecture is cached has its lecture stored back
      // into the DAO, and its study count and length copied in.
      for(int index = 0; index < videos.size(); ++index) {
         Video.Lecture lecture = LectureCache.getInstance().getLecture(this.context, videos.get(index).getDuiaId());
         if(lecture != null) {
            this.videoDao.updateLecture(videos.get(index).getDuiaId(), lecture);
            videos.get(index).setStudyNum(lecture.studyNum);
            videos.get(index).setVideoLength(lecture.videoLength);
         }
      }

      int chapterId;
      VideoHasCachBean itemBean;
      int position;
      // Headers are inserted whenever the chapter id changes from the previous video, so only
      // neighbouring videos are grouped. For chapters [5, 5, 7, 5] the result is header(5), v1,
      // v2, header(7), v3, header(5), v4. An empty list yields an empty result.
      if(this.userVideoInfo.isShowChapterName()) {
         chapterId = 0;
         position = 0;

         // type 1 entries are chapter headers, type 0 entries are videos
         while(position < videos.size()) {
            VideoHasCachBean headerBean;
            // The first video always opens a header. Its chapter id then matches below, so it is
            // also added as a video item.
            if(position == 0) {
               headerBean = new VideoHasCachBean();
               headerBean.setDownLoadVideo(videos.get(0));
               headerBean.setType(1);
               result.add(headerBean);
               chapterId = videos.get(0).getMyChapterId();
            }

            if(chapterId == videos.get(position).getMyChapterId()) {
               itemBean = new VideoHasCachBean();
               itemBean.setDownLoadVideo(videos.get(position));
               itemBean.setType(0);
               result.add(itemBean);
            } else {
               // A new chapter adds its header, which carries that chapter's first video, followed
               // by the video item for the same video.
               headerBean = new VideoHasCachBean();
               headerBean.setDownLoadVideo(videos.get(position));
               headerBean.setType(1);
               result.add(headerBean);
               chapterId = videos.get(position).getMyChapterId();
               VideoHasCachBean videoBean = new VideoHasCachBean();
               videoBean.setDownLoadVideo(videos.get(position));
               videoBean.setType(0);
               result.add(videoBean);
            }

            ++position;
         }
      } else {
         result.clear();

         for(position = 0; position < videos.size(); ++position) {
            itemBean = new VideoHasCachBean();
            itemBean.setDownLoadVideo(videos.get(position));
            itemBean.setType(0);
            result.add(itemBean);
         }
      }

      return result;
   }

   @Override
   public SDcardsize getSdcardSize() {
      // Stays null when no SD card is mounted, so callers must handle a null result.
      SDcardsize result = null;
      if(NetStorageUtils.isSdCardMounted()) {
         if(this.isWifi) {
            ;
         }

         String totalSize = NetStorageUtils.getTotalSize(this.context);
         String availableSize = NetStorageUtils.getAvailableSize(this.context);
         boolean available = NetworkUtils.isAvailable(this.context);
         // On Wi-Fi with a network, the external SD path's "available-total" string replaces both
         // sizes. For example, "10G-32G" gives available "10G" and total "32G". An empty string
         // keeps the defaults.
         if(this.isWifi && available) {
            // size info has the form "available-total"
            String sizeInfo = NetStorageUtils.getSizeInfo(NetStorageUtils.getExternalSdPath(this.context));
            if(!TextUtils.isEmpty(sizeInfo)) {
               availableSize = sizeInfo.split("-")[0];
               totalSize = sizeInfo.split("-")[1];
            }
         }

         double videoSize = CacheSizeUtils.getCacheSize(this.context);
         result = new SDcardsize();
         result.setSdAvailableSize(availableSize);
         result.setSdTotalSize(totalSize);
         result.setVideoSize(videoSize);
      }
      return result;
   }

   @Override
   public void fetchDownloadUrl(int courseId, int videoId, int videoType, String courseName, ResultCallback callback) {
      // A new loader is built on each call and handed the shared DAO, downloader and lecture
      // helpers, which are null before startAll.
      DownloadUrlLoader loader = new DownloadUrlLoader(this.context, this.lectureHelper, this.userVideoInfo, this.videoDao, this.downloader, callback);
      loader.setParams(courseId, videoId, videoType, courseName);
      loader.start(false);
   }

   public List<DownloadInfo> getDownloadsByType(int videoType) {
      return this.downloader.getDownloadsByType(videoType);
   }

   public void pauseByType(int videoType) {
      // A DbException is swallowed, so callers get no sign that pausing failed.
      try {
         this.downloader.pauseDownloadsByType(videoType);
      } catch (DbException e) {
         ;
      }

   }

   /**
    * Entries already WAITING or LOADING are left alone, but onStart still fires once for every
    * entry of the type.
    */
   public void downloadAllByType(UrlListener listener, int videoType) {
      // Iterates over the list returned by removeFinishedDownloads, keeping only entries of the
      // requested type.
      for(DownloadInfo info : this.downloader.removeFinishedDownloads()) {
         if(info.getVideoType() == videoType) {
            if(info.getState() != HttpHandler.State.WAITING && info.getState() != HttpHandler.State.LOADING) {
               RequestCallBack<File> callback = new DownloadCallback();
               if(info.getHandler() != null) {
                  callback = info.getHandler().getRequestCallBack();
               }

               try {
                  // The entry that is the same object as the first element of a fresh
                  // removeFinishedDownloads result goes straight to STARTED. Every other resumed
                  // entry is queued as WAITING. With three paused type-0 entries, the first
                  // becomes STARTED and the other two WAITING.
                  if(info == this.downloader.removeFinishedDownloads().get(0)) {
                     info.setState(HttpHandler.State.STARTED);
                  } else {
                     info.setState(HttpHandler.State.WAITING);
                  }

                  // Resuming resets switchNode to 1 and clears the isShowFeedBack preference, the
                  // same as the cancelled-entry path in downloadVideo.
                  info.setSwitchNode(1);
                  PrefUtils.putBoolean(this.context, "isShowFeedBack", false);
                  this.downloader.resumeDownload(info, callback);
               } catch (DbException e) {
                  e.printStackTrace();
               }
            }

            if(listener != null) {
               listener.onStart();
            }
         }
      }

   }
}
