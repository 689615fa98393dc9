/*
 * Holds one lecture's progress within a course as six int values, and is Serializable so a record
 * can be passed whole through Java serialization. The constructor sets every field at once, and
 * each setter replaces one field later.
 */
package com.lormevio.lib_core.entity;

import java.io.Serializable;

/**
 * <pre>
 * 讲义进度
 * </pre>
 */
public class LectureProgress implements Serializable{

    private int progress;
    private int lectureId;
    private int courseId;
    private int watchProgress; //观看进度
    /**
     * Kept as an int rather than a boolean, and neither the constructor nor the setter limits it
     * to particular values.
     */
    private int isFinish;
    private int watchTime; //课程观看时长

    /**
     * All six values are stored as given with no checks, so negative or out-of-range numbers pass
     * through unchanged.
     */
    public LectureProgress(int progress, int lectureId, int courseId, int watchProgress, int isFinish,
                           int watchTime) {
        this.progress = progress;
        this.lectureId = lectureId;
        this.courseId = courseId;
        this.watchProgress = watchProgress;
        this.isFinish = isFinish;
        this.watchTime = watchTime;
    }

    public int getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(int watchTime) {
        this.watchTime = watchTime;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getLectureId() {
        return lectureId;
    }

    public void setLectureId(int lectureId) {
        this.lectureId = lectureId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getWatchProgress() {
        return watchProgress;
    }

    public void setWatchProgress(int watchProgress) {
        this.watchProgress = watchProgress;
    }

    public int getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }

}
