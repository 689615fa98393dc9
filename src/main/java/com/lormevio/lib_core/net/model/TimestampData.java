/*
 * One read-only long that keeps Java's default of 0 until parsing sets it.
 */
package com.lormevio.lib_core.net.model;

import java.io.Serializable;

/**
 * 服务器时间 (毫秒)
 */
public class TimestampData implements Serializable {

    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
