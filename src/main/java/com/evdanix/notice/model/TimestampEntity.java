package com.evdanix.notice.model;

/**
 * The server clock from duiaApp/getTimestamp, in milliseconds.
 */
public class TimestampEntity {
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
