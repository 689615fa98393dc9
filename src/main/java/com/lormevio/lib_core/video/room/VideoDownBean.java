/*
 * Holds one downloaded video's record as a Room entity stored in tb_video_down_bean and keyed by
 * knowledgeId. VideoDaoImpl reads and writes it only through these getters and setters. Each field
 * name becomes a column name, so renaming a field changes the schema and fails validation in
 * VideoDatabase_Impl.
 */
package com.lormevio.lib_core.video.room;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * description：下载视频bean，保存到数据库
 */
@Entity
public class VideoDownBean implements Serializable {

    /**
     * Primitive ints become NOT NULL INTEGER columns and default to 0 on a new bean.
     */
    private int progress;//完成进度
    private int playTime;//当前播放时间

    private String knowedgeName;//知识点名称
    private String curClass;//当前班级
    private String curGrade;//当前年级
    private String curChapter;//当前章节
    private String curLessonId;//当前课程id

    @ColumnInfo
    private String imageUrl;//下载视频封面
    @ColumnInfo
    @PrimaryKey
    @NonNull
    private String knowledgeId;//知识点id


    @ColumnInfo
    private String videoId;//视频id

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public String getKnowedgeName() {
        return knowedgeName;
    }

    public void setKnowedgeName(String knowedgeName) {
        this.knowedgeName = knowedgeName;
    }

    public String getCurClass() {
        return curClass;
    }

    public void setCurClass(String curClass) {
        this.curClass = curClass;
    }

    public String getCurGrade() {
        return curGrade;
    }

    public void setCurGrade(String curGrade) {
        this.curGrade = curGrade;
    }

    public String getCurChapter() {
        return curChapter;
    }

    public void setCurChapter(String curChapter) {
        this.curChapter = curChapter;
    }

    public String getCurLessonId() {
        return curLessonId;
    }

    public void setCurLessonId(String curLessonId) {
        this.curLessonId = curLessonId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    /**
     * This setter accepts null, but inserting a bean with a null knowledgeId fails the NOT NULL
     * constraint on the column.
     */
    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
