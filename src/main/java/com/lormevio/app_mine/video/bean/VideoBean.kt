/*
 * Holds one video's download state in mutable fields: sizes as strings, an integer status,
 * isChoose and isShow flags, and a DownloadInfo.
 */
package com.lormevio.app_mine.video.bean

import com.evdanix.video.download.DownloadInfo

import java.io.Serializable

data class VideoBean(
    var videoId: String,
    var totalSize: String,
    var downingSize: String,
    var downingStatus: Int,
    var videoTitle: String,
    var isChoose: Boolean,
    var mDownloadInfo: DownloadInfo,
    var imageUrl: String,
    var isShow: Boolean
): Serializable
