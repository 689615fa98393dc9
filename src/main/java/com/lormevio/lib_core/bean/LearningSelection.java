/*
 * Serializable holder for a chosen version, grade, chapter and lesson, each id read and written
 * through plain getters and setters or the public fields.
 */
package com.lormevio.lib_core.bean;

import java.io.Serializable;

public class LearningSelection implements Serializable {
    /**
     * Every id field starts at this value, so an id equal to it was never assigned; the name
     * fields have no default and start null.
     */
    public static int ERROR_DATA = -555555;
    public String gradeName;
    public int chapterId = ERROR_DATA;
    public int gradeId = ERROR_DATA;
    public int lessonId = ERROR_DATA;
    public String versionName;
    public int versionId = ERROR_DATA;

    public int getVersionId() {
        return this.versionId;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    public int getGradeId() {
        return this.gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getLessonId() {
        return this.lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getChapterId() {
        return this.chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }
}
