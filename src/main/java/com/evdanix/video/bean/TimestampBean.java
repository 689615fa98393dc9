package com.evdanix.video.bean;

/**
 * The server time in ms (duiaApp/getTimestamp).
 */
public class TimestampBean {
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
