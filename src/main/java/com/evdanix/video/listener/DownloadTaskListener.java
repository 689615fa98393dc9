package com.evdanix.video.listener;

import com.evdanix.video.download.DownloadInfo;

/**
 * What a screen hears from the download engine (DownloadManager.setTaskListener): a download that
 * ended, with the video id on success, with the download on failure; and the confirmation, refresh,
 * progress, error and save-path calls the cache screens listen for. A screen overrides the calls
 * it needs; the others do nothing.
 */
public abstract class DownloadTaskListener {
    public void onDownloadSuccess(String videoId) {
    }

    public void onDownloadFailure(DownloadInfo downloadInfo) {
    }

    public void onConfirm() {
    }

    public void onCancle() {
    }

    public void onRefresh() {
    }

    public void onProgress(DownloadInfo downloadInfo) {
    }

    public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
    }

    public void onInfoChanged(DownloadInfo downloadInfo) {
    }

    public void onSavePathChanged(String path) {
    }
}
