package com.evdanix.video.listener;

import com.evdanix.video.download.DownloadInfo;

/**
 * Told when a download ends: with the video id on success, with the download on failure.
 */
public interface DownloadTaskListener {
    void onDownloadSuccess(String videoId);

    void onDownloadFailure(DownloadInfo downloadInfo);
}
