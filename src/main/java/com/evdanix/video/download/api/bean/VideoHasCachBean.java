package com.evdanix.video.download.api.bean;

import com.evdanix.video.bean.DownLoadVideo;

/**
 * One row of the cached-video list: type 1 is a chapter header (holding its chapter's first
 * video), type 0 a video.
 */
public class VideoHasCachBean {
    private DownLoadVideo downLoadVideo;
    private int type;
    private boolean selected;

    public DownLoadVideo getDownLoadVideo() {
        return downLoadVideo;
    }

    public void setDownLoadVideo(DownLoadVideo downLoadVideo) {
        this.downLoadVideo = downLoadVideo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
