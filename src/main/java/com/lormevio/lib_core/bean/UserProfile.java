/*
 * Serializable user account data: identity, token, avatar, the user's lessons as
 * LessonCatalog.LessonItem entries and the current selection ids.
 */
package com.lormevio.lib_core.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserProfile implements Serializable {
    public String headPic;
    public ArrayList<LessonCatalog.LessonItem> lessonList;
    public String picPrefix;
    public SelectionKeys selectData;
    public int sex;
    public String token;
    public String userId;
    public int userType;
    public String username;

    /**
     * Holds the four selection ids as strings, whereas LearningSelection keeps them as ints.
     */
    public static class SelectionKeys {
        public String chapterId;
        public String gradeId;
        public String lessonId;
        public String versionId;
    }
}
