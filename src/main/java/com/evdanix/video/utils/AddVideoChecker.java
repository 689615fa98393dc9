package com.evdanix.video.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the host app tells the video module: the user that a login hands over, and whether videos
 * may be played and downloaded over mobile data (the setting screen's switch, kept in
 * SharedPreferences so that it outlives the process).
 */
public class AddVideoChecker {
    private static final String PREFS = "add_video_checker";
    private static final String KEY_MOBILE_NETWORK = "allow_mobile_network";
    private static AddVideoChecker instance;

    private int userId;
    private boolean vip;
    private boolean loggedIn;
    /** Null after a login by SMS code. */
    private String password;

    public static synchronized AddVideoChecker getInstance() {
        if (instance == null) {
            instance = new AddVideoChecker();
        }
        return instance;
    }

    public void check(Application application, int userId, boolean vip, boolean loggedIn, String password) {
        this.userId = userId;
        this.vip = vip;
        this.loggedIn = loggedIn;
        this.password = password;
    }

    public void syncUser(Application application, int userId, boolean vip, boolean loggedIn, String password) {
        check(application, userId, vip, loggedIn, password);
    }

    public void setAllowMobileNetwork(Context context, boolean allow) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_MOBILE_NETWORK, allow).apply();
    }

    /** False until the user allows mobile data. */
    public boolean isAllowMobileNetwork(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_MOBILE_NETWORK, false);
    }

    /** The manifest's meta-data appType (36 for this app). */
    public int getAppType(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("appType");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
