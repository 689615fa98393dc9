package com.evdanix.video.bean;

/**
 * A lecture whose line was changed for a reload, and the line (kept a day in the player's cache).
 */
public class ReloadVideo {
    private int videoId;
    private int datates;

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setDatates(int datates) {
        this.datates = datates;
    }
}
