package com.evdanix.video.bean;

/**
 * The server time (duiaApp/getTimestamp). No member is read in the build yet.
 */
public class TimestampBean {
}
