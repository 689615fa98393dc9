/*
 * Holds the three values shown on the completion page after a paper is finished: a level, the time
 * used and the number of questions; it implements Serializable so it can be passed as one object.
 */
package com.lormevio.app_exercises.bean;

import java.io.Serializable;

/**
 * 试卷：完成页面显示
 */
public class CompletionPageBean implements Serializable {
    private int level;
    /**
     * Kept as a long, like useTime in ExPaperBean and ExSubmitTitlesBean, so it can be copied from
     * either without a cast.
     */
    private long useTime;
    private int titleCount;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public int getTitleCount() {
        return titleCount;
    }

    public void setTitleCount(int titleCount) {
        this.titleCount = titleCount;
    }

    @Override
    public String toString() {
        return "CompletionPageBean{" +
                "level=" + level +
                ", useTime=" + useTime +
                ", titleCount=" + titleCount +
                '}';
    }
}
