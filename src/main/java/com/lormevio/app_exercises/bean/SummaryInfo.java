/*
 * Data for the summary area: the summary text and an int collect status, kept Serializable like
 * the other beans in this package.
 */
package com.lormevio.app_exercises.bean;

import java.io.Serializable;

/**
 * 摘要区域数据bean
 */
public class SummaryInfo implements Serializable {
    private int collectStatus;
    private String summary;

    public int getCollectStatus() {
        return collectStatus;
    }

    public void setCollectStatus(int collectStatus) {
        this.collectStatus = collectStatus;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
