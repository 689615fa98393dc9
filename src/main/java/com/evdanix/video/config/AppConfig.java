package com.evdanix.video.config;

/**
 * Settings of the video module.
 */
public class AppConfig {
    /** Server environment: 1 production, 2 development, 3 test (see ApiFactory). */
    public static int environment;

    /** Broadcast actions after the package name, sent when a download ends. */
    public static final String DOWNLOAD_SUCCESS_ACTION = ".video.download.success";
    public static final String DOWNLOAD_FAILURE_ACTION = ".video.download.failure";
}
