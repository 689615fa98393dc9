package com.evdanix.video.bean;

/**
 * The consultation count of a course (getZixunCount).
 */
public class ConsultBean {
    private int count;

    public int getCount() {
        return count;
    }
}
