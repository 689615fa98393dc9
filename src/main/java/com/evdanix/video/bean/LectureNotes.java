package com.evdanix.video.bean;

/**
 * A lecture's notes kept offline: the lecture id and the file they were saved to.
 */
public class LectureNotes {
    private int id;
    private String savePath;

    public int getId() {
        return id;
    }

    public String getSavePath() {
        return savePath;
    }
}
