package com.evdanix.video.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdanix.video.bean.UserVideoInfo;
import com.google.gson.Gson;

/**
 * Keeps the user that the host app hands over (AddVideoChecker) and the course the study screens
 * open, for the module to read.
 */
public class LectureDbManager {
    private static final String NAME = "video_user";
    private static LectureDbManager instance;

    public static synchronized LectureDbManager getInstance() {
        if (instance == null) {
            instance = new LectureDbManager();
        }
        return instance;
    }

    /** A user with id 0 before any was handed over. */
    public UserVideoInfo getUserVideoInfo(Context context) {
        String json = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString("info", null);
        return json == null ? new UserVideoInfo() : new Gson().fromJson(json, UserVideoInfo.class);
    }

    public void saveUserVideoInfo(UserVideoInfo info, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        prefs.edit().putString("info", new Gson().toJson(info)).apply();
    }
}
