/*
 * A bean holding one download's source URL and target file, its byte progress, and the sku,
 * course, dicCode and video it belongs to. It also holds the line and retry flags used when a line
 * fails. Its methods only store and return values; none derives or checks anything.
 */
package com.evdanix.video.download;

import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * One download, as DownloadManager keeps it in the xUtils table
 * com_evdanix_video_download_DownloadInfo; the running handler is not stored.
 */
public class DownloadInfo {
    /**
     * The stored download's row key.
     */
    private long id;
    @Transient
    private HttpHandler<File> handler;
    /**
     * The xUtils handler state, kept with the row so a download's last state is known even when no
     * handler is running.
     */
    private HttpHandler.State state;
    private String downloadUrl;
    private String fileName;
    private String fileSavePath;
    /** Bytes saved so far. */
    private long progress;
    /** Bytes in all. */
    private long fileLength;
    private boolean autoResume;
    private boolean autoRename;
    /** The video (lecture) id, as text. */
    private String videoId;
    private int skuId;
    private int diccodeId;
    private String diccodeName;
    private String picpath;
    private int courseId;
    private String videoSize;
    /** The line (1 or 2) the URL came from. */
    private int currentNode;
    private int videoType;
    /** 0 before a line switch, 1 once one was tried or the download was paused, 2 when no retry should follow. */
    private int switchNode;
    /** 1 while the row is ticked on the queue screen, else 0. */
    private int selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public HttpHandler<File> getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler<File> handler) {
        this.handler = handler;
    }

    public HttpHandler.State getState() {
        return state;
    }

    public void setState(HttpHandler.State state) {
        this.state = state;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public long getProgress() {
        return progress;
    }

    /**
     * Together with fileLength this gives the share done; for example, 5242880 of 20971520 bytes
     * is 25%.
     */
    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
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

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public int getCurrentNode() {
        return currentNode;
    }

    public void setCurrentNode(int currentNode) {
        this.currentNode = currentNode;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    /**
     * Despite the "is" prefix, this returns the int flag (0, 1 or 2), not a boolean.
     */
    public int isSwitchNode() {
        return switchNode;
    }

    public void setSwitchNode(int switchNode) {
        this.switchNode = switchNode;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
