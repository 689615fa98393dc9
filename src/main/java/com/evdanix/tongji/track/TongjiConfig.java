package com.evdanix.tongji.track;

/**
 * Settings of the statistics reports.
 */
public class TongjiConfig {
    /** Statistics host: 1 staging, 2 development, anything else production (see TongjiApiClient). */
    public static int apiEnv;
    /** Sent after "ANDRIOD_" as each report's source. */
    public static String appSource = "";
}
