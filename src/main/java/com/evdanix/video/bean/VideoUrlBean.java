package com.evdanix.video.bean;

/**
 * One playable address of a video, as video/getVideoUrl lists them.
 */
public class VideoUrlBean {
    private String videoUrl;
    private int videoDefinition;

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getVideoDefinition() {
        return videoDefinition;
    }
}
