package com.evdanix.video.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evdanix.video.bean.UploadBean;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.config.AppConfig;
import com.evdanix.video.db.LectureDbManager;

/**
 * What the host app tells the video module: the hosts and environment of its servers, the user
 * that a login hands over (kept in LectureDbManager, where the module reads it), whether videos
 * may be downloaded over mobile data (the setting screen's switch, kept in the module's
 * preference "is_start_234cache" so that it outlives the process), and whether videos may be
 * added to the downloads now. The other way round, handleCallback asks the host app for a screen.
 */
public class AddVideoChecker {
    private static final String KEY_MOBILE_NETWORK = "is_start_234cache";
    private static AddVideoChecker instance;

    private int userId;
    private boolean vip;
    private boolean loggedIn;
    /** Null after a login by SMS code. */
    private String password;
    /** False only while the Mine tab's download page is editing. */
    private boolean addVideo = true;

    public static synchronized AddVideoChecker getInstance() {
        if (instance == null) {
            instance = new AddVideoChecker();
        }
        return instance;
    }

    /**
     * The hosts the module's clients are built on (ApiFactory's main, ruhang, tu, video and config
     * clients, in that order; the app gives its backend for all but the tu client, which nothing
     * calls). A null host keeps the one stored before, or the default.
     */
    public static void check(Application application, String duiaUrl, String ruhangUrl, String tuUrl, String videoUrl,
                             String configUrl) {
        String[] keys = {"api_duia_url", "api_ruhang_url", "api_tu_url", "api_duia_video_url", "api_config_url"};
        String[] hosts = {duiaUrl, ruhangUrl, tuUrl, videoUrl, configUrl};
        for (int i = 0; i < keys.length; i++) {
            if (hosts[i] != null) {
                PrefUtils.putString(application, keys[i], hosts[i]);
            }
        }
    }

    /** The server environment (AppConfig.environment): 1 production, 2 development, 3 test. */
    public void check(Application application, int environment) {
        AppConfig.environment = environment;
    }

    public void check(Application application, int userId, boolean vip, boolean loggedIn, String password) {
        this.userId = userId;
        this.vip = vip;
        this.loggedIn = loggedIn;
        this.password = password;
        UserVideoInfo info = new UserVideoInfo();
        info.setUserId(userId);
        info.setVipUser(vip);
        LectureDbManager.getInstance().saveUserVideoInfo(info, application);
    }

    public void syncUser(Application application, int userId, boolean vip, boolean loggedIn, String password) {
        check(application, userId, vip, loggedIn, password);
    }

    /** Whether videos may be added to the downloads now (see canAddVideo). */
    public void init(Context context, boolean addVideo) {
        this.addVideo = addVideo;
    }

    public boolean canAddVideo(Activity activity, int diccodeId, int courseId) {
        return addVideo;
    }

    /**
     * Asks the host app for what type stands for: 1 its login, for a user who is not logged in; 7
     * its web screen on url (the player's ad of type 3). This app has nothing to show for the other
     * types (2 more courses, 6 the VIP course offer, 8 a page by classify, 13 a book was bought).
     */
    public void handleCallback(Activity activity, int type, Bundle extras, String title, String url, int skuId,
                               String message) {
        if (type == 1) {
            ARouter.getInstance().build("/login/LoginActivity").navigation(activity);
        } else if (type == 7) {
            ARouter.getInstance().build("/web/normal/WebViewActivity").withString("URL", url).navigation(activity);
        }
    }

    /** Whether the user may download the course's lectures: any logged-in user may. */
    public boolean hasCoursePermission(Context context, int dicCodeId, int courseId) {
        return LectureDbManager.getInstance().getUserVideoInfo(context).getUserId() > 0;
    }

    /**
     * Where to go on in a lecture (ms) from the share of it watched (UploadBean.progress, percent)
     * and its length ("mm:ss" or seconds); 0 when either is unknown.
     */
    public long getLastPosition(Video.Lecture lecture, UploadBean upload) {
        if (lecture == null || upload == null || TextUtils.isEmpty(lecture.getVideoLength())
                || TextUtils.isEmpty(upload.getProgress())) {
            return 0;
        }
        String length = lecture.getVideoLength();
        int seconds = length.contains(":") ? NetworkUtils2.timeToSeconds(length) : Integer.parseInt(length);
        return (long) (Float.parseFloat(upload.getProgress()) * seconds / 100f * 1000);
    }

    /** Whether the study screen leaves out the lecture notes: this app shows them. */
    public boolean isLectureHidden(Context context) {
        return false;
    }

    public void setAllowMobileNetwork(Context context, boolean allow) {
        PrefUtils.putBoolean(context, KEY_MOBILE_NETWORK, allow);
    }

    /** False until the user allows mobile data. */
    public boolean isAllowMobileNetwork(Context context) {
        return PrefUtils.getBoolean(context, KEY_MOBILE_NETWORK, false);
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
