/*
 * Mutable holder of a downloaded course's display data, its picture path and category name,
 * together with the ids of its category, sku and course, filled through the setters.
 */
package com.evdanix.video.bean;

/**
 * A course that has at least one finished download.
 */
public class DownLoadCourse {
    /**
     * Stored exactly as set; nothing here checks the path.
     */
    private String picpath;
    private String diccodeName;
    private int diccodeId;
    private int skuId;
    private int courseId;

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public String getDiccodeName() {
        return diccodeName;
    }

    public void setDiccodeName(String diccodeName) {
        this.diccodeName = diccodeName;
    }

    public int getDiccodeId() {
        return diccodeId;
    }

    public void setDiccodeId(int diccodeId) {
        this.diccodeId = diccodeId;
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
}
