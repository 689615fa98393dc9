/*
 * Gives Gson the shape of a course tree: the server's answer is read into these classes, and
 * LectureCache saves the whole object back as JSON and reads it again. When the tree comes from
 * that cache, each lecture gets its chapterId and courseId from the chapter and course that hold
 * it, so the nesting decides what those two fields hold. Every class is Serializable, so the tree
 * or any part of it can go through Java serialization.
 */
package com.evdanix.video.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A course's video tree as getCourseLectures and course/play give it: the course, its chapters
 * with their lectures, and all lectures in one list.
 */
public class Video implements Serializable {
    private Course course;
    /**
     * Each chapter carries its own lectures, and the play list walks them in this order, so this
     * order is the play order.
     */
    private List<Chapters> chapters;
    /**
     * A flat list beside the chapters; PlayListController and LectureCache read lectures through
     * the chapters, not through this list.
     */
    private List<Lecture> lectures;

    public Course getCourse() {
        return course;
    }

    public List<Chapters> getChapters() {
        return chapters;
    }

    public List<Lecture> getLectures() {
        return lectures;
    }

    public static class Course implements Serializable {
        private int id;
        private int dicCodeId;
        private String title;
        private String image;
        private String coverUrl;
        private String authorName;

        public int getId() {
            return id;
        }

        public int getDicCodeId() {
            return dicCodeId;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getAuthorName() {
            return authorName;
        }
    }

    public static class Chapters implements Serializable {
        private int id;
        public String chapterName;
        public List<Lecture> lectures;

        public int getId() {
            return id;
        }

        public String getChapterName() {
            return chapterName;
        }
    }

    public static class Lecture implements Serializable {
        /**
         * Public so that LectureCache.getLecture can fill it directly when it rebuilds a lecture
         * from its table row.
         */
        public int id;
        public String lectureName;
        /** As the server writes it, e.g. "12:34". */
        public String videoLength;
        public String videoSize;
        public int studyNum;
        /**
         * LectureCache.getVideo fills this from the enclosing chapter rather than taking it from
         * the stored JSON.
         */
        private int chapterId;
        private int courseId;
        private int type;
        private String lsVideoId;
        private String lsUuId;
        private long videoPosition;
        /**
         * The progress page shows this with a percent sign; saveStudyRecord works out the matching
         * upload value and caps it at 100.
         */
        private int progress;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLectureName() {
            return lectureName;
        }

        public void setLectureName(String lectureName) {
            this.lectureName = lectureName;
        }

        public String getVideoLength() {
            return videoLength;
        }

        public int getStudyNum() {
            return studyNum;
        }

        public int getChapterId() {
            return chapterId;
        }

        public void setChapterId(int chapterId) {
            this.chapterId = chapterId;
        }

        public int getCourseId() {
            return courseId;
        }

        public void setCourseId(int courseId) {
            this.courseId = courseId;
        }

        public int getType() {
            return type;
        }

        public void setLsVideoId(String lsVideoId) {
            this.lsVideoId = lsVideoId;
        }

        public void setLsUuId(String lsUuId) {
            this.lsUuId = lsUuId;
        }

        public long getVideoPosition() {
            return videoPosition;
        }

        public void setVideoPosition(long videoPosition) {
            this.videoPosition = videoPosition;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }
}
