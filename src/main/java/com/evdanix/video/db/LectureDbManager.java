package com.evdanix.video.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdanix.video.bean.UserVideoInfo;

/**
 * Keeps the user that the host app hands over (AddVideoChecker), for the module to read.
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
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        UserVideoInfo info = new UserVideoInfo();
        info.setUserId(prefs.getInt("userId", 0));
        info.setVipUser(prefs.getBoolean("vipUser", false));
        return info;
    }

    public void saveUserVideoInfo(UserVideoInfo info, Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putInt("userId", info.getUserId())
                .putBoolean("vipUser", info.isVipUser())
                .apply();
    }
}
