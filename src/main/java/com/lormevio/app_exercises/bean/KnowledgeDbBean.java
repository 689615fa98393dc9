/*
 * Room entity caching one knowledge point's video playback and paper status for a user.
 * parse2knowledgeStudyRateBean converts it into the network-side knowledgeStudyRateBean, whose
 * parse2KnowledgeDbBean converts back. Neither direction copies knowledgeId or userId, so the
 * caller sets them after converting.
 */
package com.lormevio.app_exercises.bean;

import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

import java.io.Serializable;

@Entity
public class KnowledgeDbBean implements Serializable {

    /**
     * Not copied by either conversion method; set it explicitly after converting.
     */
    private int knowledgeId;//知识点id
    private String vedioId;//视频id
    /**
     * Maps to isMakeOut in knowledgeStudyRateBean in both directions.
     */
    private int examStatus;//试卷状态
    private int playStatus;//视频播放状态
    private int progress;//已播放进度
    private int playTime;//已播放时间
    private String knowledgeImage;
    @NonNull
    private String userId = "0";//用户id

    public int getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(int knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getVedioId() {
        return vedioId;
    }

    public void setVedioId(String vedioId) {
        this.vedioId = vedioId;
    }

    public int getExamStatus() {
        return examStatus;
    }

    public void setExamStatus(int examStatus) {
        this.examStatus = examStatus;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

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

    public String getUserId() {
        return userId;
    }

    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }

    public String getKnowledgeImage() {
        return knowledgeImage;
    }

    public void setKnowledgeImage(String knowledgeImage) {
        this.knowledgeImage = knowledgeImage;
    }

    /**
     * Copies six fields one to one, renaming examStatus to isMakeOut. Example: examStatus=2,
     * progress=50 gives isMakeOut=2, progress=50, while knowledgeId and userId have no counterpart
     * and are dropped. The reverse conversion then gives knowledgeId 0 and userId "0".
     */
    public knowledgeStudyRateBean parse2knowledgeStudyRateBean() {
        knowledgeStudyRateBean statisticsBean = new knowledgeStudyRateBean();
        statisticsBean.setProgress(progress);
        statisticsBean.setPlayStatus(playStatus);
        statisticsBean.setVedioId(vedioId);
        statisticsBean.setIsMakeOut(examStatus);
        statisticsBean.setPlayTime(playTime);
        statisticsBean.setKnowledgeImage(knowledgeImage);
        return statisticsBean;
    }
}
