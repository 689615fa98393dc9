package com.evdanix.video.bean;

import java.io.Serializable;

/**
 * The user as the video module knows it: what the host app handed over at login.
 */
public class UserVideoInfo implements Serializable {
    private int userId;
    private int skuId;
    private boolean vipUser;
    /** Whether cached videos are listed under chapter headers. */
    private boolean showChapterName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSkuId() {
        return skuId;
    }

    public boolean isVipUser() {
        return vipUser;
    }

    public void setVipUser(boolean vipUser) {
        this.vipUser = vipUser;
    }

    public boolean isShowChapterName() {
        return showChapterName;
    }
}
