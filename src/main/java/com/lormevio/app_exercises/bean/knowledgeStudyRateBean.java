/*
 * Study progress for a knowledge point as exchanged through the viewcache request layer. It
 * implements ValidatableData so that layer can check it, and it converts to KnowledgeDbBean for
 * local storage.
 */
package com.lormevio.app_exercises.bean;

import com.lormevio.lib_core.viewcache.request.ValidatableData;

import java.io.Serializable;

public class knowledgeStudyRateBean implements ValidatableData, Serializable {

    private int playStatus;//视频播放状态
    /**
     * Corresponds to examStatus in KnowledgeDbBean.
     */
    private int isMakeOut;//做题状态
    private int progress;
    private String vedioId;
    private int playTime;
    private String knowledgeImage;


    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public int getIsMakeOut() {
        return isMakeOut;
    }

    public void setIsMakeOut(int isMakeOut) {
        this.isMakeOut = isMakeOut;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getVedioId() {
        return vedioId;
    }

    public void setVedioId(String vedioId) {
        this.vedioId = vedioId;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public String getKnowledgeImage() {
        return knowledgeImage;
    }

    public void setKnowledgeImage(String knowledgeImage) {
        this.knowledgeImage = knowledgeImage;
    }

    // 始终视为有效数据
    @Override
    public boolean isNotNull() {
        return true;
    }

    /**
     * Mirror of KnowledgeDbBean.parse2knowledgeStudyRateBean: six fields are copied and isMakeOut
     * becomes examStatus. The result keeps knowledgeId 0 and userId "0" until the caller sets
     * them.
     */
    public KnowledgeDbBean parse2KnowledgeDbBean() {
        KnowledgeDbBean statisticsBean = new KnowledgeDbBean();
        statisticsBean.setProgress(progress);
        statisticsBean.setPlayStatus(playStatus);
        statisticsBean.setVedioId(vedioId);
        statisticsBean.setExamStatus(isMakeOut);
        statisticsBean.setPlayTime(playTime);
        statisticsBean.setKnowledgeImage(knowledgeImage);
        return statisticsBean;
    }

}
