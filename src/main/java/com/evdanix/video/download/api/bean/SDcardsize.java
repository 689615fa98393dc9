package com.evdanix.video.download.api.bean;

/**
 * Storage figures for the download screens: free and total space as text ("12.3G") and the size of
 * the cached videos in MB.
 */
public class SDcardsize {
    private String sdAvailableSize;
    private String sdTotalSize;
    private double videoSize;

    public void setSdAvailableSize(String sdAvailableSize) {
        this.sdAvailableSize = sdAvailableSize;
    }

    public void setSdTotalSize(String sdTotalSize) {
        this.sdTotalSize = sdTotalSize;
    }

    public double getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(double videoSize) {
        this.videoSize = videoSize;
    }
}
