/*
 * Serializable user profile with public mutable fields: int type and sex codes, id, token and
 * picture strings, and a nested selection record that stays null until assigned.
 */
package com.lormevio.app_login.model;

import java.io.Serializable;

/**
 * Login user profile. selectData holds the chosen ids as strings.
 */
public class UserInfo implements Serializable {
    public int userType;
    public int sex;
    public String userId;
    public String token;
    public String headPic;
    public String username;
    public String picPrefix;
    public SelectData selectData;

    public static class SelectData {
        public String versionId;
        public String gradeId;
        public String chapterId;
        public String lessonId;
    }
}
