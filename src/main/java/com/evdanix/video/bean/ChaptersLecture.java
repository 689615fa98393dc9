package com.evdanix.video.bean;

import java.io.Serializable;

/**
 * A chapter's lecture notes (duiaApp/getStudyCoursePpt); the notes page is found by its course and
 * chapter id.
 */
public class ChaptersLecture implements Serializable {
    private int id;
    private String chapterName;
    private int courseId;
    private int dicCodeId;

    public int getId() {
        return id;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getDicCodeId() {
        return dicCodeId;
    }
}
