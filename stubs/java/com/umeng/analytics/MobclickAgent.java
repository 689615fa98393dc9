/**
 * Stand-in for Umeng analytics (not served): the page, session and event calls. Nothing is
 * collected or sent.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Each method ignores its arguments, unlike Umeng's agent, which records the session, page or
 * event.
 */
public final class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    private MobclickAgent() {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void setSessionContinueMillis(long interval) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String viewName) {
    }

    public static void onPageEnd(String viewName) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }
}
