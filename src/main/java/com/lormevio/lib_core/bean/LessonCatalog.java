/*
 * Serializable data for one catalog position (version, grade, chapter and lesson ids plus a delete
 * status) with its list of lesson entries.
 */
package com.lormevio.lib_core.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LessonCatalog implements Serializable {
    public int chapterId;
    public int deleteStatus;
    public int gradeId;
    public int lessonId;
    public ArrayList<LessonItem> lessonList;
    public int versionId;

    public static class LessonItem implements Serializable {
        public ArrayList<Integer> completeOrder;
        public long completeStuNum;
        public String contentValue;
        public int examFrequencyNum;
        public String imageUrl;
        public boolean isFinishImageLoad;
        /**
         * Held as a String here, while the outer class keeps lessonId as an int.
         */
        public String lessonId;
        public String lessonName;
        public String picPrefix;
        public String titleValue;
    }
}
