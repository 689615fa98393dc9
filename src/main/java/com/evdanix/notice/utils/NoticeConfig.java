/*
 * Holds the notice settings in static fields shared across the process: environment, base URL,
 * token, user id, debug flag and package name. The getters and setters use no locking. The
 * environment starts at 64769 and debug starts off, while baseUrl and token start null and userId
 * starts at 0 until JpushMessageManager's chained setters or direct calls write them.
 */
package com.evdanix.notice.utils;

public class NoticeConfig {

    private static int environment = 64769;
    private static String baseUrl;
    private static String token;
    private static int userId;
    private static boolean debug = false;
    private static String packageName = "com.evdanix.notice";

    public static int getEnvironment() {
        return environment;
    }

    public static void setEnvironment(int environment) {
        NoticeConfig.environment = environment;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        NoticeConfig.token = token;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        NoticeConfig.baseUrl = baseUrl;
    }

    public static int getUserId() {
        return userId;
    }

    public static void setUserId(int userId) {
        NoticeConfig.userId = userId;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void setPackageName(String packageName) {
        NoticeConfig.packageName = packageName;
    }

    public static void setDebug(boolean debug) {
        NoticeConfig.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
