package com.evdanix.video.config;

/**
 * Settings of the video module.
 */
public class AppConfig {
    /** Server environment: 1 production, 2 development, 3 test (see ApiFactory). */
    public static int environment;

    /**
     * Which course call loads a course's tree: 1 getCourseLectures on the main client, any other
     * value course/play on the ruhang client.
     */
    public static int apiType = 1;

    /** 1 release timing (the offline player's share popup after 2 minutes), else 15 seconds. */
    public static int runMode = 1;

    /** The unit of the online param Share_Interval: 1 hours, else minutes. */
    public static int shareIntervalUnit = 1;

    /** The video environment the player reads from the preference "video_env". */
    public static int videoEnv;

    /** Broadcast actions after the package name, sent when a download ends. */
    public static final String DOWNLOAD_SUCCESS_ACTION = ".video.download.success";
    public static final String DOWNLOAD_FAILURE_ACTION = ".video.download.failure";

    /** The tag the study screen's more button hands to the host app. */
    public static final String moreTag = "more";

    /** The player's cache keys for its course configs (followed by the sku id). */
    public static final String navTabsCacheKey = "navTabs";
    public static final String navActionsCacheKey = "navActions";
    public static final String navBannersCacheKey = "navBanners";
    public static final String navExtrasCacheKey = "navExtras";
    public static final String adEntityCacheKey = "adEntity";

    /**
     * The contents of the course configs (NavigatEntity.content): the play-list and progress tabs,
     * the play list's banner, the ad among the actions, and the two actions drawn without a picture.
     */
    public static final String playListContent = "101";
    public static final String progressContent = "102";
    public static final String playListBannerContent = "103";
    public static final String adContent = "104";
    public static final String noImageContent = "105";
    public static final String noImageContentExtra = "108";
}
