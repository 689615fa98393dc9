/*
 * Sends analytics events to Umeng's MobclickAgent, with the Application held by AppInitializer as
 * the context.
 */
package com.lormevio.lib_core.analytics;

import com.lormevio.lib_core.AppInitializer;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * description：统计
 */
public class Analytics {
  public static void logEvent(String eventId) {
    MobclickAgent.onEvent(AppInitializer.getInstance().getApplication(), eventId);
  }

  /**
   * Works like logEvent, but also attaches string key-value parameters to the event.
   */
  public static void logEventWithParams(String eventId, Map<String, String> params) {
    MobclickAgent.onEvent(AppInitializer.getInstance().getApplication(), eventId, params);
  }
}
