/*
 * Tracks video downloads: an in-memory list of unfinished DownloadInfo records is loaded from an
 * xUtils SQLite database, and every state change is written back to it. Records are started,
 * resumed, paused, cancelled and removed through xUtils HttpHandler objects. Each handler reports
 * to a DownloadCallback, which saves the record before it notifies the caller's callback, the
 * static listeners, the task listener and a broadcast. When a download fails with no partial file,
 * it asks the video API for a URL on the other line and restarts once, and switchNode records
 * that. The index-based accessors read typedDownloadList, so a filter call must come first.
 */
package com.evdanix.video.download;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.evdanix.onlineconfig.manager.OnlineParamManager;
import com.evdanix.video.api.ApiFactory;
import com.evdanix.onlineconfig.retrofit.BaseModle;
import com.evdanix.video.bean.DownLoadCourse;
import com.evdanix.video.bean.VideoUrlBean;
import com.evdanix.video.config.AppConfig;
import com.evdanix.video.db.DownloadCourseDao;
import com.evdanix.video.db.VideoDownloadDao;
import com.evdanix.video.download.rx.RxBus;
import com.evdanix.video.listener.DownloadTaskListener;
import com.evdanix.video.utils.FileUtils;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.utils.PrefUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mars.xlog.Log;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadManager {
    private Context context;
    /**
     * Passed as the request thread pool size to each HttpUtils that addNewDownload and
     * resumeDownload create.
     */
    private int maxConcurrentDownloads=3;
    /**
     * Holds unfinished downloads. The constructor loads it, addNewDownload appends to it, and
     * removeFinishedDownloads and removeDownload prune it. The bulk pause, cancel and refresh
     * methods save the whole list, including entries of types they skipped.
     */
    private List<DownloadInfo> downloadList;
    public DbUtils dbManager;
    private DownloadTaskListener taskListener;
    /**
     * Read once from the online param at construction. retryDownload asks for the opposite line,
     * not the line of the failed attempt.
     */
    private int videoLine=1;
    /**
     * Passed as the switch-node argument of the URL request. Nothing in this class changes it, so
     * it stays 1.
     */
    private int videoLineFallback=1;
    /**
     * A filtered view that filterByVideoType and getDownloadsByType clear and rebuild.
     * getDownloadInfo and removeDownload(int) index into it, so a position is only meaningful
     * against the most recent filter call.
     */
    List<DownloadInfo> typedDownloadList = new ArrayList<>() ;

    /**
     * The converter is registered before DbUtils is created and queried. That way, the
     * HttpHandler.State field of DownloadInfo and the state values in the where clauses below go
     * through DownloadStateConverter as integers.
     */
    DownloadManager(Context appContext) {
        //添加自定义类型converter
        ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class, new DownloadStateConverter());
        context = appContext;
        videoLine = getVideoLine(context);
        // Schema version is 5. The upgrade listener acts only when moving to version 5 from an
        // older version, and then it adds the videoType column.
        dbManager = DbUtils.create(appContext, "shejujun_download_xutils.db", 5, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                if (newVersion == 5) {
                    if (newVersion > oldVersion) {
                        try {
                            // A failed ALTER is only logged. The database still opens, and later
                            // reads of videoType depend on the column existing.
                            db.execNonQuery( "ALTER TABLE com_evdanix_video_download_DownloadInfo ADD COLUMN videoType INT;");
                        } catch (DbException e) {
                            com.tencent.mars.xlog.Log.e("DownloadManager","DownloadManager db upgrade e:"+e.toString());
                        }
                    }
                }
            }
        });
        // Loads every row whose state is not SUCCESS. These records have no handler until resumed,
        // so the pause and cancel paths mark them CANCELLED directly. A DbException leaves
        // downloadList null, and the check below replaces it with an empty list.
        try {
            downloadList = dbManager.findAll(Selector.from(DownloadInfo.class)
                    .where("state", "!=", HttpHandler.State.SUCCESS));
        } catch (DbException e) {
        }
        if (downloadList == null) {
            downloadList = new ArrayList<>();
        }
    }

    /**
     * 返回videoType为0的下载数量
     * @return
     */
    public int getDownloadCount() {
        return filterByVideoType(0);
    }

    /**
     * Rebuilds typedDownloadList and returns its size. Example: stored types [0, 1, 0] with
     * videoType 0 give 2, and positions 0 and 1 then map to the first and third records.
     */
    public int filterByVideoType(int videoType){
        typedDownloadList.clear();
        Iterator tempIterator = downloadList.iterator();
        while(tempIterator.hasNext()){
            DownloadInfo info = (DownloadInfo)tempIterator.next();
            if(info.getVideoType()==videoType){
                typedDownloadList.add(info);
            }
        }
        return typedDownloadList.size();
    }
    public DownloadInfo getDownloadInfo(int position) {
        // Returns null when the filtered list is empty or the position is at or past its end.
        return typedDownloadList.size()>0&&position<typedDownloadList.size()? typedDownloadList.get(position) : null;
    }

    /**
     * 开始下载
     *
     * @param id                 (downloadid)
     * @param videoId            typevideoid 正常  用于请求视频链接
     * @param url
     * @param fileName
     * @param target
     * @param autoResume
     * @param autoRename
     * @param callback
     * @param fileName1
     * @param targetFile
     * @param skuId
     * @param diccodeId
     * @param course_id
     * @param diccodeName
     * @param picpath
     * @throws DbException
     */
    public int addNewDownload(String id, String videoId,
                              String url, String fileName, String target,
                              boolean autoResume, boolean autoRename,
                              RequestCallBack<File> callback, String fileName1, String targetFile, int skuId, int diccodeId, int course_id, String diccodeName, String picpath,String videoSize,int currentNode,int videoType)
            throws DbException {
        VideoDownloadDao videoDownloadDao=new VideoDownloadDao(context);
        // The id must parse as an integer here and as a long below, or a NumberFormatException is
        // thrown. An existing entry whose cache state is "1" is deleted and the download proceeds.
        // Any other state returns 2, and nothing is added.
        if(videoDownloadDao.exists(Integer.valueOf(id))) {
            if (videoDownloadDao.getCacheState(Integer.valueOf(id)).equals("1")) {
                videoDownloadDao.deleteVideo(Integer.valueOf(id));
            }else {
                return  2;//已经存在缓存列表
            }
        }
        // The result is -1 when the URL is empty, with nothing queued or saved, and 1 when a
        // download was started.
        int flag = -1;
        if (TextUtils.isEmpty(url)) {
            com.tencent.mars.xlog.Log.e("DownloadManager", "addNewDownload 下载url为空");
        } else {
            flag = 1;
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setId(Long.valueOf(id));
            downloadInfo.setDownloadUrl(url);
            downloadInfo.setVideoId(videoId);
            downloadInfo.setAutoRename(autoRename);
            downloadInfo.setAutoResume(autoResume);
            downloadInfo.setFileName(fileName);
            downloadInfo.setFileSavePath(target);
            downloadInfo.setSkuId(skuId);
            downloadInfo.setDiccodeId(diccodeId);
            downloadInfo.setDiccodeName(diccodeName);
            downloadInfo.setPicpath(picpath);
            downloadInfo.setCourseId(course_id);
            downloadInfo.setVideoSize(videoSize);
            downloadInfo.setCurrentNode(currentNode);
            downloadInfo.setVideoType(videoType);
            HttpUtils http = new HttpUtils();
            //设置最大线程数
            http.configRequestThreadPoolSize(maxConcurrentDownloads);
            // The caller's callback is wrapped so that each progress and state event is saved to
            // the database before the caller hears of it.
            HttpHandler<File> handler = http.download(
                    url, target, autoResume, autoRename,
                    new DownloadManager.DownloadCallback(downloadInfo, callback));
            downloadInfo.setHandler(handler);
            // The handler state is copied at once, and the record is appended to downloadList
            // before it is saved. A DbException from the save propagates, but the record stays in
            // the list.
            downloadInfo.setState(handler.getState());
            downloadList.add(downloadInfo);
            dbManager.saveBindingId(downloadInfo);
        }
        return flag;
    }

    /**
     * 重启任务
     * @param downloadInfo
     * @param callback 回调，创建下载任务之前获取该参数
     * @throws DbException
     */
    public void resumeDownload(DownloadInfo downloadInfo, RequestCallBack<File> callback) throws DbException {
        // A handler's own wrapper is unwrapped, so a resume never nests one DownloadCallback in another.
        if (callback instanceof DownloadCallback)
            callback = ((DownloadCallback) callback).callback;
        // Each resume builds a new handler that replaces the record's old one. saveOrUpdate then
        // persists the current URL and the handler's state, which overwrites the WAITING that
        // callers set beforehand.
        HttpUtils http = new HttpUtils();
        //设置最大线程数
        http.configRequestThreadPoolSize(maxConcurrentDownloads);
        HttpHandler<File> handler = http.download(
                downloadInfo.getDownloadUrl(), downloadInfo.getFileSavePath(), downloadInfo.isAutoResume(), downloadInfo.isAutoRename(),
                new DownloadManager.DownloadCallback(downloadInfo, callback));
        downloadInfo.setHandler(handler);
        com.tencent.mars.xlog.Log.e("DownloadManager"," State2:"+handler.getState());
        downloadInfo.setState(handler.getState());
        dbManager.saveOrUpdate(downloadInfo);
    }

    /**
     * Counts persisted rows, not downloadList entries. A database error yields 0.
     */
    public long countWaitingDownloads() {
        long count = 0;
        try {
            count = dbManager.count(Selector.from(DownloadInfo.class)
                    .where("state", "==", HttpHandler.State.WAITING));
        } catch (DbException e) {
        }
        return count;
    }

    /**
     * Same as countWaitingDownloads, for STARTED rows. A database error yields 0.
     */
    public long countStartedDownloads() {
        long count = 0;
        try {
            count = dbManager.count(Selector.from(DownloadInfo.class)
                    .where("state", "==", HttpHandler.State.STARTED));
        } catch (DbException e) {
        }
        return count;
    }

    /**
     * 判断是在2g/3g还是wifi下
     */
    public void resumeDownloadsIfAllowed() {
        // Resumes only with a network connection, and then only on Wi-Fi or when the
        // "is_start_234cache" preference allows mobile data.
        if (NetworkUtils2.isNetworkAvailable(context)) {
            if (NetworkUtils2.isWifi(context)
                    || PrefUtils.getBoolean(context, "is_start_234cache", false)) {
                try {
                    // Existing handlers are cancelled before resumeWaitingDownloads creates new
                    // ones. A failed save is printed, and the resume still runs. pauseAllDownloads
                    // leaves switchNode at 1, so a later failure of the resumed downloads goes to
                    // handleFailure without a line switch.
                    pauseAllDownloads();
                } catch (DbException e2) {
                    e2.printStackTrace();
                }
                resumeWaitingDownloads();
            }
        }
    }

    public void removeDownload(int position) throws DbException {
        // The position refers to typedDownloadList. The record leaves downloadList but stays in
        // typedDownloadList until the next filter call.
        removeDownload(typedDownloadList.get(position));
    }

    public void removeDownload(DownloadInfo downloadInfo) throws DbException {
        HttpHandler<File> handler = downloadInfo.getHandler();
        // Records loaded from the database have no handler, so only an active handler is
        // cancelled.
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        downloadList.remove(downloadInfo);
        // The record and the saved file are removed even when the handler was already in a state
        // where isCancelled() is true.
        dbManager.delete(downloadInfo);
        // The database row goes before the file, so a DbException from delete leaves the file on
        // disk.
        FileUtils.deleteFile(downloadInfo.getFileSavePath());//删除下载文件
    }

    /**
     * 暂停下载
     *
     * @param downloadInfo
     * @throws DbException
     */
    public void pauseDownload(DownloadInfo downloadInfo) throws DbException {
        HttpHandler<File> handler = downloadInfo.getHandler();
        // A record with no handler, or with a handler already cancelled, is marked CANCELLED here.
        // Otherwise the state follows the handler's events. Setting switchNode to 1 makes any
        // later onFailure go to handleFailure instead of retryDownload.
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        } else {
            downloadInfo.setState(HttpHandler.State.CANCELLED);
        }
        downloadInfo.setSwitchNode(1);
        dbManager.saveOrUpdate(downloadInfo);
    }

    /**
     * 暂停下载
     * 加入视频类型后，之引起单个视频类型的变化，saas和app的切换不影响
     * @throws DbException
     */
    public void pauseAllDownloads() throws DbException {
        for (DownloadInfo downloadInfo : downloadList) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            // Entries of videoType 1 are skipped, so their handlers keep running and their
            // switchNode stays unchanged.
            if(downloadInfo.getVideoType()!=1) {
                if (handler != null && !handler.isCancelled()) {
                    handler.cancel();
                } else {
                    downloadInfo.setState(HttpHandler.State.CANCELLED);
                }
                downloadInfo.setSwitchNode(1);
            }
        }
        dbManager.saveOrUpdateAll(downloadList);
    }

    /**
     * 根据类型暂停下载
     * @param videoType
     * @throws DbException
     */
    public void pauseDownloadsByType(int videoType) throws DbException{
        // Only entries of the given type are cancelled, but the whole list is saved afterwards.
        for(int i=0;i<downloadList.size();i++){
            DownloadInfo downloadInfo = downloadList.get(i);
            if(downloadInfo.getVideoType()==videoType){
                HttpHandler<File> handler = downloadInfo.getHandler();
                if (handler != null && !handler.isCancelled()) {
                    handler.cancel();
                }
                // Unlike pauseAllDownloads, this sets CANCELLED even when cancel() was called on the
                // handler.
                downloadInfo.setState(HttpHandler.State.CANCELLED);
                downloadInfo.setSwitchNode(1);
            }

        }
        dbManager.saveOrUpdateAll(downloadList);
    }

    /**
     * 取消下载
     */
    public void cancelAllDownloads() throws DbException {
        // Every entry is cancelled regardless of type. switchNode is set to 2, which also sends
        // later failures to handleFailure.
        for (DownloadInfo downloadInfo : downloadList) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null && !handler.isCancelled()) {
                handler.cancel();
            }
            downloadInfo.setState(HttpHandler.State.CANCELLED);
            downloadInfo.setSwitchNode(2);
        }
        dbManager.saveOrUpdateAll(downloadList);
    }

    /**
     * Removes entries whose state is SUCCESS and marks each one complete in VideoDownloadDao, with
     * its file length. The state comes from the handler through the callbacks or
     * refreshDownloadStates.
     */
    public List<DownloadInfo> removeFinishedDownloads() {
        Iterator<DownloadInfo> infoItr = downloadList.iterator();
        while (infoItr.hasNext()) {
            DownloadInfo info = (DownloadInfo) infoItr.next();
            if (info.getState() == HttpHandler.State.SUCCESS) {
                infoItr.remove();
                VideoDownloadDao videoDownloadDao=new VideoDownloadDao(context);
                // videoId must parse as an integer, or a NumberFormatException escapes this
                // method.
                videoDownloadDao.updateDownloadState(Integer.valueOf(info.getVideoId()), "true");
                videoDownloadDao.updateFileLength(Integer.valueOf(info.getVideoId()), info.getFileLength());
            }
        }
        // Returns downloadList itself, not a copy, so callers see later changes.
        return downloadList;
    }

    public void resumeWaitingDownloads() {
        if (NetworkUtils2.isNetworkAvailable(context)) {
            try {
                // Finished entries are pruned first so that they are not restarted.
                List<DownloadInfo> downloadInfos = removeFinishedDownloads();
                // Every remaining entry not of type 1 is restarted whatever its current state,
                // including ones paused by the user. A DbException stops the loop, and later
                // entries stay unresumed.
                for (DownloadInfo downloadInfo : downloadInfos) {
                    if(downloadInfo.getVideoType()!=1) {//例如：课件默认下载的是saas的次数，如果用户切换到app，系统会走resume，app默认下载的是word（该条件如果不写的话，saas的视频默认下载的是word类型的次数）
                        RequestCallBack<File> callback = new RequestCallBack<File>() {
                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {

                            }

                            @Override
                            public void onFailure(HttpException e, String s) {

                            }
                        };
                        // When the entry already has a handler, its getRequestCallBack() is used as
                        // the callback. Otherwise an empty callback is used, which ignores success
                        // and failure.
                        if (null != downloadInfo.getHandler())
                            callback = (RequestCallBack<File>) downloadInfo.getHandler().getRequestCallBack();
                        // WAITING is only provisional, because resumeDownload overwrites it with
                        // the new handler's state.
                        downloadInfo.setState(HttpHandler.State.WAITING);
                        resumeDownload(downloadInfo, callback);
                    }
                }
            } catch (DbException e) {
            }
        }
    }

    public void refreshDownloadStates() throws DbException {
        // Entries without a handler keep the state they were loaded or last saved with.
        for (DownloadInfo downloadInfo : downloadList) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
                com.tencent.mars.xlog.Log.e("DownloadManager","状态:"+downloadInfo.getState().toString());
            }
        }
        dbManager.saveOrUpdateAll(downloadList);
    }

    /**
     * Wraps the caller's callback for one DownloadInfo. As an inner class it uses the manager's
     * dbManager, context and taskListener. Every event is forwarded to a listener only when that
     * listener is non-null.
     */
    public class DownloadCallback extends RequestCallBack<File> {

        private RequestCallBack<File> callback;
        private DownloadInfo downloadInfo;

        /**
         * Replaces the forwarding target for later events. The record and the persistence are
         * unaffected.
         */
        public void setCallback(RequestCallBack<File> callback) {
            this.callback = callback;
        }

        private DownloadCallback(DownloadInfo info,
                                 RequestCallBack<File> callback) {
            this.callback = callback;
            this.downloadInfo = info;
        }

        @Override
        public void setUserTag(Object o) {
            // Only forwards the tag. The wrapper itself keeps nothing.
            if (callback != null) {
                callback.setUserTag(o);
            }
        }

        @Override
        public void onStart() {
            notifyStart(downloadInfo.getHandler());
        }

        /**
         * Each event copies the handler state into downloadInfo and passes it to
         * dbManager.saveOrUpdate before any listener runs. That way the listeners see the current
         * state.
         */
        private void notifyStart(HttpHandler<File> handler) {

            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            try {
                dbManager.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }

            if (callback != null) {
                callback.onStart();
            }
            if (globalListener != null) {
                globalListener.onStart();
            }
            if (globalInfoListener != null) {
                globalInfoListener.onDownloadInfoChanged(downloadInfo);
            }
        }

        @Override
        public void onCancelled() {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            try {
                dbManager.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }

            if (callback != null) {
                callback.onCancelled();
            }
            if (globalListener != null) {
                globalListener.onCancelled();
            }
            if (globalInfoListener != null) {
                globalInfoListener.onDownloadInfoChanged(downloadInfo);
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Example: total 1000 and current 250 store a fileLength of 1000 and a progress of 250
            // before any listener runs.
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            downloadInfo.setFileLength(total);
            downloadInfo.setProgress(current);
            try {
                dbManager.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }

            if (callback != null) {
                callback.onLoading(total, current, isUploading);
            }
            if (globalListener != null) {
                globalListener.onLoading(total, current, isUploading);
            }
            if (globalInfoListener != null) {
                globalInfoListener.onDownloadInfoChanged(downloadInfo);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // The handler state is saved before removeFinishedDownloads runs, so its SUCCESS check
            // sees this download's final state.
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            try {
                dbManager.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            //插入完成列表
            DownloadCourseDao downloadCourseDao = new DownloadCourseDao(context);
            DownLoadCourse downLoadCourse = new DownLoadCourse();
            downLoadCourse.setPicpath(downloadInfo.getPicpath() );
            downLoadCourse.setDiccodeName(downloadInfo.getDiccodeName() );
            downLoadCourse.setDiccodeId(downloadInfo.getDiccodeId());
            downLoadCourse.setSkuId(downloadInfo.getSkuId());
            downLoadCourse.setCourseId(downloadInfo.getCourseId());
            // The completion list is keyed by diccodeId when it is positive, and otherwise by
            // courseId. Example: diccodeId 0 and courseId 42 insert a row unless course 42 already
            // has one.
            if(downloadInfo.getDiccodeId()>0) {
                if (!downloadCourseDao.existsByDiccodeId(downloadInfo.getDiccodeId())) {
                    downloadCourseDao.insert(downLoadCourse);
                }
            }else{
                if(!downloadCourseDao.existsByCourseId(downloadInfo.getCourseId())){
                    downloadCourseDao.insert(downLoadCourse);
                }
            }
            // Prunes every finished entry, not just this one, and marks each one complete in
            // VideoDownloadDao.
            removeFinishedDownloads();
            if (callback != null) {
                callback.onSuccess(responseInfo);
            }
            if(downloadInfo.getVideoType()!=1) {
            }
            com.tencent.mars.xlog.Log.e("DownloadManager","fileName:"+downloadInfo.getFileName()+" videoId:"+ downloadInfo.getVideoId()+" videoLength:"+ downloadInfo.getFileLength()
                    +" downloadUrl:"+ downloadInfo.getDownloadUrl());
            // The task listener receives the videoId and is then asked to refresh.
            if (taskListener != null) {
                notifyTaskListener(taskListener, downloadInfo.getVideoId());
                taskListener.onRefresh();
            }
            if (globalListener != null) {
                globalListener.onSuccess();
            }
            if (globalInfoListener != null) {
                globalInfoListener.onDownloadInfoChanged(downloadInfo);
            }
            Intent intent=new Intent();
            // The action is the app's package name followed by the success constant, so only
            // receivers that match it see the event.
            intent.setAction(context.getPackageName()+AppConfig.DOWNLOAD_SUCCESS_ACTION);
            context.sendBroadcast(intent);
        }

        @Override
        public void onFailure(HttpException e, String s) {
            // Reports the course, video, SKU and currentNode (sent as "line") with the failure
            // event before the download decides whether to retry.
            Map<String, String> map=new HashMap();
            map.put("courseId", String.valueOf(downloadInfo.getCourseId()));
            map.put("videoId",String.valueOf(downloadInfo.getVideoId()));
            map.put("skuId",String.valueOf(downloadInfo.getSkuId()));
            map.put("line",String.valueOf(downloadInfo.getCurrentNode()));
            MobclickAgent.onEvent(context,"video_down_failure",map);
            // A message containing the FileNotFoundException text, or a switchNode other than 0
            // (one line switch already tried, paused, or cancelled), ends the download as a
            // failure. Any other error goes to retryDownload.
            if (e.toString().contains("com.lidroid.xutils.exception.HttpException: java.io.FileNotFoundException:") || (null!=downloadInfo)&&(downloadInfo.isSwitchNode()!=0)){
                handleFailure(e, s);
                // switchNode becomes 2 only after handleFailure has already passed the record to
                // dbManager.saveOrUpdate, so this value is held in memory until a later save.
                if (e.toString().contains("com.lidroid.xutils.exception.HttpException: java.io.FileNotFoundException:"))
                    downloadInfo.setSwitchNode(2);
            }else {
                com.tencent.mars.xlog.Log.e("DownloadManager", " HttpException:"+e.toString());
                retryDownload(e,s);
            }
        }

        private void handleFailure(HttpException e,
                                   String s) {
            // Runs the same save-then-notify order as the other events. The failure also reaches
            // the task listener, the failure broadcast and the stored preference.
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            try {
                dbManager.saveOrUpdate(downloadInfo);
            } catch (DbException e1) {
                com.tencent.mars.xlog.Log.e("DownloadManager", " DbException:"+e1.toString());
            }

            if (callback != null) {
                callback.onFailure(e, s);
            }

            if (taskListener != null) {
                notifyTaskListener(taskListener, downloadInfo);
            }

            // Keeps only the latest failure text, since each failure overwrites the previous one.
            PrefUtils.putString(context,"failureMsg",e.toString());
            com.tencent.mars.xlog.Log.e("DownloadManager", "onfailure:" + e.toString() + " msg:" + s +" videoId:"+ downloadInfo.getVideoId() +" fileName:"+ downloadInfo.getFileName()+" downloadProgress:"+ downloadInfo.getProgress()
                    + " videoLength:"+ downloadInfo.getFileLength()+" downloadUrl:"+ downloadInfo.getDownloadUrl()+" filePath:"+ downloadInfo.getFileSavePath());
            if (globalListener != null) {
                globalListener.onFailure();
            }
            if (globalInfoListener != null) {
                globalInfoListener.onDownloadInfoChanged(downloadInfo);
            }
            Intent intent=new Intent();
            // The action is the app's package name followed by the failure constant.
            intent.setAction(context.getPackageName()+AppConfig.DOWNLOAD_FAILURE_ACTION);
            context.sendBroadcast(intent);
        }

        /**
         *异常重试机制
         */
        private void retryDownload(HttpException e, String s) {
            // Any exception, for example a videoId that does not parse as an integer, is only
            // printed. In that case no failure callback or broadcast is sent.
            try {
                Log.e("NewDownloadActivity", "downloadNode retry" + downloadInfo.getId() + "currentNode:" +  downloadInfo.getCurrentNode() + "iswitchNode:" + downloadInfo.isSwitchNode());
                // The retry runs only while switchNode is 0. onFailure sends any other switchNode
                // value to handleFailure, so it does not reach this method.
                if (null != downloadInfo && downloadInfo.isSwitchNode() == 0) {
                    File videoFile = new File(downloadInfo.getFileSavePath());
                    // A partial file means that bytes were already fetched. Only an empty or
                    // missing file leads to a line switch.
                    long downloadLength = videoFile.isFile() && videoFile.exists() ? videoFile.length() : 0;// 判断是否已有缓存文件
                    if (downloadLength <= 0) {// 没有缓存文件时切换线路重新获取视频地址
                        // switchNode is set to 1 and saved before the new request, so if the
                        // replacement download fails, onFailure sends it to handleFailure. This
                        // allows at most one line switch.
                        downloadInfo.setSwitchNode(1);
                        try {
                            dbManager.saveOrUpdate(downloadInfo);
                        } catch (DbException e1) {
                            LogUtils.e(e1.getMessage(), e1);
                        }
                        PrefUtils.putBoolean(context, "isShowFeedBack", true);//显示反馈

                        requestVideoUrl(downloadInfo, downloadInfo.getCourseId(), Integer.parseInt(downloadInfo.getVideoId()), videoLine == 1 ? 2 : 1, videoLineFallback);
                    } else {
                        handleFailure(e, s);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // 重新请求视频地址
        private void requestVideoUrl(final DownloadInfo downloadInfo, final int courseID, int videoID, final int currentNode, int iswitchNode) {
            // The last argument is always 2 here. The request runs on the IO scheduler, and its
            // results arrive on the main thread.
            Observable<BaseModle<List<VideoUrlBean>>> observable = ApiFactory.getVideoApi(context).getVideoUrl(courseID, videoID, currentNode, iswitchNode, 2);
            Observer<BaseModle<List<VideoUrlBean>>> observer = new Observer<BaseModle<List<VideoUrlBean>>>() {
                @Override
                public void onSubscribe(@NonNull Disposable disposable) {
                    // The subscription is stored in RxBus under a fixed key shared by every retry.
                    RxBus.getInstance().addSubscription("dmdownloadVideoUrl", disposable);
                }

                @Override
                public void onNext(BaseModle<List<VideoUrlBean>> videoUrlBeanBaseModle) {
                    handleResult(videoUrlBeanBaseModle);
                }

                @Override
                public void onError(Throwable throwable) {
                    Log.e("newvideopath", throwable.toString());
                    // A network or parsing error becomes a failure of this download, with the
                    // throwable wrapped in an HttpException.
                    handleFailure(new HttpException(throwable), throwable.toString());
                }

                @Override
                public void onComplete() {

                }

                public void handleResult(BaseModle<List<VideoUrlBean>> pathInfo) {
                    int state = pathInfo.getState();
                    // Only states 0, -1 and 1 are handled. Any other value does nothing, which
                    // leaves the download with no new handler and no failure callback.
                    switch (state) {
                        case 0://请求成功
                            // A successful response with an empty or null list is treated as a
                            // failure.
                            if (null != pathInfo.getResInfo() && pathInfo.getResInfo().size() > 0) {
                                Comparator<VideoUrlBean> comparator = new Comparator<VideoUrlBean>() {
                                    // 按清晰度升序排列
                                    public int compare(VideoUrlBean p1, VideoUrlBean p2) {
                                        return p1.getVideoDefinition() < p2.getVideoDefinition() ? -1 :
                                                p1.getVideoDefinition() == p2.getVideoDefinition() ? 0 : 1;
                                    }
                                };
                                // The list is sorted in place, ascending by definition.
                                Collections.sort(pathInfo.getResInfo(), comparator);
                                // Takes the second-lowest definition when it has a non-empty URL,
                                // and otherwise the lowest. Example: definitions [3, 1, 2] sort to
                                // [1, 2, 3], and the URL of definition 2 is used.
                                String url = pathInfo.getResInfo().size() > 1 && pathInfo.getResInfo().get(1) != null && !TextUtils.isEmpty(pathInfo.getResInfo().get(1).getVideoUrl()) ? pathInfo.getResInfo().get(1).getVideoUrl() : pathInfo.getResInfo().get(0).getVideoUrl();
                                downloadWithUrl(url, downloadInfo, currentNode);
                            } else
                                handleFailure(new HttpException(pathInfo.getStateInfo()), pathInfo.getStateInfo());
                            break;
                        case -1:
                        case 1:
                            handleFailure(new HttpException(pathInfo.getStateInfo()), pathInfo.getStateInfo());
                            break;
                    }
                }
            };
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }

        //给出下载路径，下载视频
        private void downloadWithUrl(String videoUrl, DownloadInfo downloadInfo, int currentNode) {
            // The URL and node are set before resumeDownload so that its save persists them.
            downloadInfo.setDownloadUrl(videoUrl);
            downloadInfo.setCurrentNode(currentNode);
            try {
                // The callback comes from the current handler's getRequestCallBack(), as in
                // resumeWaitingDownloads.
                RequestCallBack<File> callback = (RequestCallBack<File>) downloadInfo.getHandler().getRequestCallBack();
                com.tencent.mars.xlog.Log.e("DownloadManager",  " State1:"+downloadInfo.getState());
                downloadInfo.setState(HttpHandler.State.WAITING);
                resumeDownload(downloadInfo, callback);
                if (!TextUtils.isEmpty(videoUrl))
                    com.tencent.mars.xlog.Log.e("DownloadManager", " downloadVideo downloadUrl:"+videoUrl+" currentNode:"+ currentNode +" videoId:"+ downloadInfo.getId());
            } catch (Exception e) {
                Log.e("NewDownloadActivity", " downloadVideo:" + e.toString());
            }
        }
    }


    /**
     * Static, so every DownloadManager shares these listeners. globalListener receives no
     * DownloadInfo, so it cannot tell which download an event belongs to.
     */
    private static DownloadInfoListener globalInfoListener;
    private static DownloadStateListener globalListener;

    /**
     * 任务监听
     * @param listener
     */
    public void notifyTaskListener(DownloadTaskListener listener, String message) {
        listener.onDownloadSuccess(message);
    }

    public void notifyTaskListener(DownloadTaskListener listener, final DownloadInfo info) {
        listener.onDownloadFailure(info);
    }

    /**
     * Only one task listener is held, and each call replaces it.
     */
    public void setTaskListener(DownloadTaskListener listener) {
        this.taskListener = listener;
    }

    public static void setGlobalListener(DownloadStateListener listener) {
        DownloadManager.globalListener = listener;
    }

    public interface DownloadInfoListener {
        void onDownloadInfoChanged(DownloadInfo downloadInfo);
    }

    public interface DownloadStateListener {
        void onStart();

        void onLoading(long total, long current, boolean isUploading);

        void onSuccess();

        void onCancelled();

        void onFailure();
    }
    public List<DownloadInfo> getDownloadsOfDefaultType(){
       return getDownloadsByType(0);
    }
    /**
     * Returns typedDownloadList itself, which the next filter call clears and refills.
     */
    public List<DownloadInfo> getDownloadsByType(int videoType){
        typedDownloadList.clear();
        Iterator tempIterator = downloadList.iterator();
        while(tempIterator.hasNext()){
            DownloadInfo info = (DownloadInfo)tempIterator.next();
            if(info.getVideoType()==videoType){
                typedDownloadList.add(info);
            }
        }
        return typedDownloadList;
    }

    /**
     * Stores HttpHandler.State as an INTEGER column via value(), and reads it back with
     * State.valueOf(int).
     */
    private class DownloadStateConverter implements ColumnConverter {

        public Object toValue(HttpHandler.State state) {
            return state.value();
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.INTEGER;
        }

        public HttpHandler.State fromCursor(Cursor cursor, int i) {
            int intValue = cursor.getInt(i);
            return HttpHandler.State.valueOf(intValue);
        }

        @Override
        public Object fieldValue2ColumnValue(Object o) {
            return toValue((HttpHandler.State) o);
        }

        @Override
        public Object getFieldValue(Cursor cursor, int i) {
            return fromCursor(cursor, i);
        }

        @Override
        public Object getFieldValue(String s) {
            return fromString(s);
        }

        public HttpHandler.State fromString(String s) {
            // A null string maps to null. Otherwise the string goes to State.valueOf(String).
            return s == null ? null : HttpHandler.State.valueOf(s);

        }
    }

    public int getVideoLine(Context context) {
        String videoLine = OnlineParamManager.getInstance().getParam(context,"videoLine");
        if (videoLine.isEmpty() || videoLine.equals("1"))
            return 1;
        else
            return 2;
    }

    /** The download line as the online param "datares" gives it: 1 or 2. */
    public int getDataRes(Context context) {
        String dataRes = OnlineParamManager.getInstance().getParam(context, "datares");
        // As with getVideoLine, an empty value or "1" gives 1, and any other value gives 2.
        // Example: "0" gives 2.
        if (dataRes.isEmpty() || dataRes.equals("1"))
            return 1;
        else
            return 2;
    }

}
