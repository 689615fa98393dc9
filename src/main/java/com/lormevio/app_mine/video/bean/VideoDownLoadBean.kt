/*
 * Mirrors VideoBean's fields, but stores a VideoHasCachBean as the download record and adds a
 * nullable VideoDownBean.
 */
package com.lormevio.app_mine.video.bean

import com.evdanix.video.download.api.bean.VideoHasCachBean

import com.lormevio.lib_core.video.room.VideoDownBean

import java.io.Serializable

/**
 * Equality and copy() cover all ten properties, including both flags.
 */
data class VideoDownLoadBean(
    var videoId: String,
    var totalSize: String,
    var downingSize: String,
    var downingStatus: Int,
    var videoTitle: String,
    var isChoose: Boolean,
    var mDownloadInfo: VideoHasCachBean,
    var imageUrl: String,
    var isShow: Boolean,
    var mVideoDownBean: VideoDownBean?
): Serializable
