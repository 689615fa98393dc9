/*
 * Carries a finished or partly finished attempt back for submission. It holds the attempt token,
 * the status, the elapsed time and a list of per-question results. Each result has the question
 * id, an isRight flag and the chosen answers.
 */
package com.lormevio.app_exercises.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 提交试卷：题目列表
 */
public class ExSubmitTitlesBean implements Serializable {
    private String userDoToken;
    private int doStatus;
    private long useTime;// 已用时间
    private List<TitleBean> titles;

    public String getUserDoToken() {
        return userDoToken;
    }

    public void setUserDoToken(String userDoToken) {
        this.userDoToken = userDoToken;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public int getDoStatus() {
        return doStatus;
    }

    public void setDoStatus(int doStatus) {
        this.doStatus = doStatus;
    }

    public List<TitleBean> getTitles() {
        return titles;
    }

    public void setTitles(List<TitleBean> titles) {
        this.titles = titles;
    }

    /**
     * A separate type from ExPaperBean.TitleBean despite the same simple name; code that has both
     * must qualify the name. It keeps only the id, correctness and answers.
     */
    public static class TitleBean implements Serializable {
        /**
         * Expected to match the id of the ExPaperBean.TitleBean that was answered.
         */
        private long titleId;
        private int isRight;
        private List<String> answers;

        public long getTitleId() {
            return titleId;
        }

        public void setTitleId(long titleId) {
            this.titleId = titleId;
        }

        public int getIsRight() {
            return isRight;
        }

        public void setIsRight(int isRight) {
            this.isRight = isRight;
        }

        public List<String> getAnswers() {
            return answers;
        }

        public void setAnswers(List<String> answers) {
            this.answers = answers;
        }
    }
}
