package com.evdanix.video.bean;

/**
 * How far a user watched a lecture, as a percentage of its length (UploadDao).
 */
public class UploadBean {
    private final int lectureId;
    private final String progress;

    public UploadBean(int lectureId, String progress) {
        this.lectureId = lectureId;
        this.progress = progress;
    }

    public int getLectureId() {
        return lectureId;
    }

    public String getProgress() {
        return progress;
    }
}
