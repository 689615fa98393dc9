/*
 * Holds a list of collected summaries. Each entry carries its id, title and time, and the grade,
 * chapter, lesson and knowledge ids it belongs to. Each entry also has a selected flag that lists
 * can toggle; the flag is transient, so it is left out of Java serialization and a deserialized
 * copy comes back unselected.
 */
package com.lormevio.app_exercises.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the user's collected summaries (collect/summaryList).
 */
public class CollectSummaryBean implements Serializable {
    /**
     * Never initialized here, so it stays null until it is set; callers must check it before
     * iterating.
     */
    private List<CollectSummary> summaryList;

    public List<CollectSummary> getSummaryList() {
        return summaryList;
    }

    public void setSummaryList(List<CollectSummary> summaryList) {
        this.summaryList = summaryList;
    }

    /**
     * One collected summary; selected is the list's edit-mode state, kept on the client only.
     */
    public static class CollectSummary implements Serializable {
        private int id;
        private String title;
        private long time;
        private int gradelId;
        private int chapterId;
        private int lessonId;
        private int knowledgeId;
        /**
         * Transient, so it is not written by Java serialization and reads back as false.
         */
        private transient boolean selected;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getGradelId() {
            return gradelId;
        }

        public void setGradelId(int gradelId) {
            this.gradelId = gradelId;
        }

        public int getChapterId() {
            return chapterId;
        }

        public void setChapterId(int chapterId) {
            this.chapterId = chapterId;
        }

        public int getLessonId() {
            return lessonId;
        }

        public void setLessonId(int lessonId) {
            this.lessonId = lessonId;
        }

        public int getKnowledgeId() {
            return knowledgeId;
        }

        public void setKnowledgeId(int knowledgeId) {
            this.knowledgeId = knowledgeId;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Changes only the object's state; a list showing it redraws only when its adapter is
         * told.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
