/*
 * Holds the user details shown in the poster popup: a username and the number of consecutive study
 * days. Unlike most beans in this package it does not implement Serializable.
 */
package com.lormevio.app_exercises.bean;

/**
 * 海报弹窗 -> 用户信息描述的bean
 */
public class PosterInfoBean {
    private String username;
    private int studyContinueDay;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getStudyContinueDay() {
        return studyContinueDay;
    }

    public void setStudyContinueDay(int studyContinueDay) {
        this.studyContinueDay = studyContinueDay;
    }

    @Override
    public String toString() {
        return "PosterInfoBean{" +
                "username='" + username + '\'' +
                ", studyContinueDay=" + studyContinueDay +
                '}';
    }
}
