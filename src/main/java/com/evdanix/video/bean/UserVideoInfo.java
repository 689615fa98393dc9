package com.evdanix.video.bean;

import java.io.Serializable;

/**
 * The user as the video module knows it: what the host app handed over at login, and the course
 * the study screens last opened.
 */
public class UserVideoInfo implements Serializable {
    private int userId;
    public int skuId;
    private int courseId;
    private int dicCodeId;
    private int rskuId;
    private int webViewType;
    private String password;
    private boolean vipUser;
    private boolean deleteXiaoNeng;
    /** Whether lectures are listed under chapter headers. */
    private boolean showChapterName;
    /** 0: the course entry opens the study list; any other value resumes the last lecture. */
    public int isToListActivity;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSkuId() {
        return skuId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getDicCodeId() {
        return dicCodeId;
    }

    public void setDicCodeId(int dicCodeId) {
        this.dicCodeId = dicCodeId;
    }

    public int getRskuId() {
        return rskuId;
    }

    public int getWebViewType() {
        return webViewType;
    }

    public String getPassword() {
        return password;
    }

    public boolean isVipUser() {
        return vipUser;
    }

    public void setVipUser(boolean vipUser) {
        this.vipUser = vipUser;
    }

    public boolean isDeleteXiaoNeng() {
        return deleteXiaoNeng;
    }

    public boolean isShowChapterName() {
        return showChapterName;
    }

    public void setShowChapterName(boolean showChapterName) {
        this.showChapterName = showChapterName;
    }
}
