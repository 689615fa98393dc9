/*
 * Mutable record of one video download: its ids, where the file sits, its state, and chapter and
 * length details for display. Most fields are plain getter and setter pairs; getChapterId is a
 * second name for myChapterId, getUu and getVu always return null, and studyNum is public with a
 * setter but no getter.
 */
package com.evdanix.video.bean;

/**
 * A video in the download table: added when its download starts, marked finished when it ends.
 */
public class DownLoadVideo {
    /**
     * Record id, separate from duiaId, which holds the video id.
     */
    private int id;
    /** The video (lecture) id. */
    private int duiaId;
    private String title;
    private int skuId;
    private int diccodeId;
    private String diccodeName;
    private int courseId;
    private int userId;
    /** Whether the file was saved on the removable SD card. */
    private boolean isSavedSD;
    private String filePath;
    /** "true" when finished, "false" while downloading, "1" when the file was lost. */
    private String downloadState;
    private int videoType;
    private int myChapterId;
    /**
     * Kept as text, so callers format or parse it themselves, unlike fileLength, which is a
     * number.
     */
    private String videoLength;
    private String chapterName;
    /**
     * A long, so sizes past the int range of about 2 GB still fit.
     */
    private long fileLength;
    /**
     * Public, so it can be read and written directly; setStudyNum is the only method that touches
     * it.
     */
    public int studyNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDuiaId() {
        return duiaId;
    }

    public void setDuiaId(int duiaId) {
        this.duiaId = duiaId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSkuId() {
        return skuId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public int getDiccodeId() {
        return diccodeId;
    }

    public void setDiccodeId(int diccodeId) {
        this.diccodeId = diccodeId;
    }

    public String getDiccodeName() {
        return diccodeName;
    }

    public void setDiccodeName(String diccodeName) {
        this.diccodeName = diccodeName;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isSavedSD() {
        return isSavedSD;
    }

    public void setIsSavedSD(boolean isSavedSD) {
        this.isSavedSD = isSavedSD;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDownloadState() {
        return downloadState;
    }

    /**
     * Takes any string; the listed state values are text, so compare them with equals, not ==.
     */
    public void setDownloadState(String downloadState) {
        this.downloadState = downloadState;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public int getMyChapterId() {
        return myChapterId;
    }

    public void setMyChapterId(int myChapterId) {
        this.myChapterId = myChapterId;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setStudyNum(int studyNum) {
        this.studyNum = studyNum;
    }

    public String getVideoLength() {
        return videoLength;
    }

    /** The chapter the download is filed under (as myChapterId). */
    public int getChapterId() {
        // Returns the same value as getMyChapterId, so setMyChapterId changes what both return.
        return myChapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    /** The old player's video ids; downloads here carry none. */
    public String getUu() {
        // Always null, as getVu is too, so a caller reading these must handle a missing value.
        return null;
    }

    public String getVu() {
        return null;
    }
}
