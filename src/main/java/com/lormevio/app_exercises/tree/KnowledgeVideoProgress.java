/*
 * Holds video progress for one node of a knowledge tree. It implements TreeNodeData, whose getId
 * exposes the id field. It also carries the knowledge id, play status, make-out flag, progress,
 * play time and video id, each changed through a plain setter.
 */
package com.lormevio.app_exercises.tree;

import com.google.gson.annotations.Expose;
import com.ui.tree.TreeNodeData;

import java.io.Serializable;

public class KnowledgeVideoProgress implements TreeNodeData, Serializable {

    /**
     * Starts as false and changes only through setCompleted.
     */
    private boolean completed = false;

    private int id;

    private int knowledgeId;

    private int playStatus;

    private int isMakeOut;

    private int progress;

    private String vedioId;

    private int playTime;

    /**
     * The only field marked with Expose, defaulting to 4; this class declares no getter or setter
     * for it.
     */
    @Expose
    private int level = 4;

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public int getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(int knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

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
}
