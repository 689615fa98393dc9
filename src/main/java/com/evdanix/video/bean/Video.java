package com.evdanix.video.bean;

/**
 * A course's video tree. So far only its lectures are read.
 */
public class Video {

    public static class Lecture {
        public int id;
        public String lectureName;
        /** As the server writes it, e.g. "12:34". */
        public String videoLength;
        public int studyNum;
        private int chapterId;
        private int courseId;

        public int getId() {
            return id;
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
    }
}
