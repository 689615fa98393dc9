/*
 * Resolves a download URL for an existing DownloadInfo, starts or resumes its download and reports
 * state changes. switchNode asks the video API for a URL on a chosen line. The observer in
 * requestVideoUrl runs on the main thread and either picks a URL and hands it to startDownload or
 * records the download as failed through markFailed. startDownload clears a partial file left by
 * another line before resuming through the shared DownloadManager. One instance holds the context,
 * manager and URL listener, and forwards manager changes to the optional state listener.
 */
package com.evdanix.video.download.api;

import android.content.Context;
import android.text.TextUtils;

import com.evdanix.video.api.ApiFactory;
import com.evdanix.onlineconfig.retrofit.BaseModle;
import com.evdanix.video.bean.VideoUrlBean;
import com.evdanix.video.download.DownloadInfo;
import com.evdanix.video.download.DownloadManager;
import com.evdanix.video.download.rx.RxBus;
import com.evdanix.video.utils.FileUtils;
import com.evdanix.video.utils.PrefUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mars.xlog.Log;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTask implements DownloadManager.DownloadInfoListener {
    private static DownloadTask instance;
    private Context context;
    private DownloadStateListener stateListener;
    private DownloadManager downloadManager;
    private UrlListener listener;

    private DownloadTask(Context context, DownloadManager downloadManager, UrlListener listener) {
        this.context = context;
        this.downloadManager = downloadManager;
        this.listener = listener;
    }

    /**
     * Created lazily and never replaced: later calls return the first instance and ignore their
     * arguments.
     */
    public static DownloadTask getInstance(Context context, DownloadManager downloadManager, UrlListener listener) {
        if (instance == null) {
            instance = new DownloadTask(context, downloadManager, listener);
        }
        return instance;
    }

    @Override
    public void onDownloadInfoChanged(DownloadInfo downloadInfo) {
        // With a null stateListener every manager change is dropped.
        if (stateListener != null)
            stateListener.onStateChanged(downloadInfo);
    }

    /**
     * Sets the feedback preference, then toggles the info's switch flag and picks the line from
     * it. With the flag at 0, it becomes 1 and the other line is requested (node 1 gives 2, any
     * other gives 1). With the flag at 1, it returns to 0 and node itself is used. The video id
     * must parse as an int, or parseInt throws before any request is made.
     */
    public void switchNode(DownloadInfo downloadInfo, int node) {
        PrefUtils.putBoolean(context,"isShowFeedBack",true);
        if (downloadInfo.isSwitchNode() == 0) {
            downloadInfo.setSwitchNode(1);
            Log.e("NewDownloadActivity", "downloadVideoNode:"
                    + downloadInfo.getCurrentNode() + " datares:" + node + " isSwitchNode:" + downloadInfo.isSwitchNode());
            requestVideoUrl(downloadInfo, downloadInfo.getCourseId(), Integer.parseInt(downloadInfo.getVideoId()),
                    node == 1 ? 2 : 1, 1);
        } else {
            downloadInfo.setSwitchNode(0);
            Log.e("NewDownloadActivity", "downloadVideoNode:"
                    + downloadInfo.getCurrentNode() + " datares:" + node + " isSwitchNode:" + downloadInfo.isSwitchNode());
            requestVideoUrl(downloadInfo, downloadInfo.getCourseId(), Integer.parseInt(downloadInfo.getVideoId()),
                    node, 1);
        }
    }

    private void requestVideoUrl(final DownloadInfo downloadInfo, final int courseId, final int videoId, final int downloadNode, final int isShowRingDialog) {
        Observable<BaseModle<List<VideoUrlBean>>> urlsObserve = ApiFactory.getVideoApi(context).getVideoUrl(courseId, videoId, downloadNode, isShowRingDialog, 2);
        Observer<BaseModle<List<VideoUrlBean>>> observer = new Observer<BaseModle<List<VideoUrlBean>>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // RxBus groups subscriptions by the key's class, so this one shares a group with
                // every other String-keyed subscription.
                RxBus.getInstance().addSubscription("newdownloadVideoUrl", d);
            }
            @Override
            public void onNext(@NonNull BaseModle<List<VideoUrlBean>> resInfoDataModel) {
                handleResult(resInfoDataModel);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Log.e("newvideopath",e.toString());
                // An error ends this download as failed.
                markFailed(downloadInfo);
            }

            @Override
            public void onComplete() {
            }
            private void handleResult(BaseModle<List<VideoUrlBean>> dataModel) {
                // State -1 asks again on the other line, flipping 1 to 2 or anything else to 1,
                // and does so again for each further -1. State 0 starts the download, 1 fails it,
                // and any other state leaves the info untouched.
                switch (dataModel.getState()) {
                    case -1:
                        requestVideoUrl(downloadInfo,courseId,videoId,downloadNode == 1 ? 2 : 1,isShowRingDialog);
                        break;
                    case 0:
                        // An answer with no URL ends this download as failed, as state 1 does.
                        if (dataModel.getResInfo() == null || dataModel.getResInfo().isEmpty()) {
                            markFailed(downloadInfo);
                            break;
                        }
                        String videoRealUrl;
                        // Prefers the second entry's URL and falls back to the first when there is
                        // only one entry or the second URL is empty; a two-entry answer with a
                        // blank second URL therefore uses entry 0.
                        videoRealUrl = dataModel.getResInfo().size() > 1 ? dataModel.getResInfo().get(1).getVideoUrl() : null;
                        String fileUrl = !TextUtils.isEmpty(videoRealUrl) ? videoRealUrl : dataModel.getResInfo().get(0).getVideoUrl();
                        startDownload(fileUrl, downloadInfo, downloadNode);
                        break;
                    case 1:
                        markFailed(downloadInfo);
                        break;
                    default:
                        break;
                }
            }
        };
        urlsObserve
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void startDownload(String url, DownloadInfo downloadInfo, int datares) {
        // The comparison has to happen before setCurrentNode below; once the node is overwritten,
        // a line change can no longer be detected.
        if (downloadInfo.getCurrentNode() != datares) { // 已经下载了一部分，且用户更换了下载节点，删除之前下载的文件。
            File currentFile = new File(downloadInfo.getFileSavePath());
            long currentFileSize = currentFile.isFile() && currentFile.exists() ? currentFile.length() : 0;
            if (currentFileSize > 0) { // 文件大小大于0
                FileUtils.deleteFile(downloadInfo.getFileSavePath());
            }
        }
        downloadInfo.setDownloadUrl(url);
        downloadInfo.setCurrentNode(datares);
        Map<String, String> map = new HashMap<>();
        map.put("videoId", String.valueOf(downloadInfo.getVideoId()));
        map.put("skuId", String.valueOf(downloadInfo.getSkuId()));
        // Node 1 and every other node are reported as two distinct values for this analytics
        // event.
        map.put("res", downloadInfo.getCurrentNode() == 1 ? "cc"
                : "letv");
        MobclickAgent.onEvent(context,
                "video_down_node",map);
        // Any exception from resumeDownload is logged and becomes a failed state, and the URL
        // listener's onStart is then skipped.
        try {
            // 开始下载
            downloadManager.resumeDownload(downloadInfo,
                    new DownloadCallback());
        } catch (Exception e) {
            Log.e("NewDownloadActivity", " getLeDownloadUrl:" + e.toString());
            markFailed(downloadInfo);
            return;
        }
        // Reached only when resumeDownload did not throw.
        if (listener != null)
            listener.onStart();
    }

    /**
     * Records FAILURE on the info and persists it. A database error is only logged, so the state
     * listener still hears of the failure even when the row was not saved.
     */
    private void markFailed(DownloadInfo downloadInfo) {
        downloadInfo.setState(HttpHandler.State.FAILURE); // 标记失败，更新数据库和界面
        try {
            downloadManager.dbManager.saveOrUpdate(downloadInfo);
        } catch (DbException e) {
            Log.e("DownloadManager", " DbException:" + e.toString());
        }
        if (stateListener != null)
            stateListener.onStateChanged(downloadInfo);
    }

    /**
     * Relays every transfer event the same way, as one onDone call, so a DoneListener cannot tell
     * start, progress, success, failure or cancel apart.
     */
    public static class DownloadCallback extends RequestCallBack<File> {
        /**
         * Expects userTag, when set, to be a WeakReference to a DoneListener, or the cast throws.
         * A listener that has already been collected is skipped, so this callback does not keep it
         * alive.
         */
        private void notifyTarget() {
            if (userTag != null) {
                DoneListener callback = ((WeakReference<DoneListener>) userTag).get();
                if (callback != null) {
                    callback.onDone();
                }
            }
        }

        @Override
        public void onStart() {
            notifyTarget();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            notifyTarget();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            notifyTarget();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            notifyTarget();
        }

        @Override
        public void onCancelled() {
            notifyTarget();
        }
    }

    public interface DownloadStateListener {
        void onStateChanged(DownloadInfo downloadInfo);
    }
    public interface DoneListener {
        void onDone();
    }
    public interface UrlListener{
        void onUrl(String url);
        /**
         * Fires after startDownload has handed the download to the manager without an exception.
         */
        void onStart();
    }
}
