package com.evdanix.video;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.evdanix.onlineconfig.manager.OnlineParamManager;
import com.evdanix.video.api.ApiFactory;
import com.evdanix.video.base.BaseActivity;
import com.evdanix.onlineconfig.retrofit.BaseModle;
import com.evdanix.video.bean.VideoUrlBean;
import com.evdanix.video.ijk.LandIjkVideoView;
import com.evdanix.video.utils.MessageHelper;
import com.evdanix.video.utils.NetworkUtils2;
import com.tencent.mars.xlog.Log;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class HorizontalVideoActivity extends BaseActivity {

    private Context context;

    private LandIjkVideoView videoView;

    private InputMethodManager inputMethodManager;

    /**
     * watchProgress and lastMaxProgress are in seconds; they are scaled by 1000 for the player's
     * millisecond positions. A finishFlag of 1 marks the lecture as finished.
     */
    private int userId, classId, studentId, courseId,
            watchProgress, finishFlag, lastVideoLength, lastMaxProgress, type;
    /**
     * Percentage watched from the "progress" extra; 100 means the lecture was watched to the end.
     */
    private int startProgress;
    private int lectureId;

    private String courseName, chapterName;

    private String dataSource;

    private boolean isCacheVideo = false;

    private String videoPath = "";
    private String versionId, gradeId, chapterId, lessonId;
    private int sitInOnLesson, videoType;
    private int playerType;// 播放线路：1 或 2
    private boolean isK12 = false;

    /**
     * Permits one line switch per activity instance; once true, later failures show an error
     * instead of switching again.
     */
    private boolean hasSwitchedLine = false;

    private List<VideoUrlBean> videoUrls = new ArrayList<>();


    /**
     * Runs the delayed playback start posted in initViews; onDestroy clears its queue so that
     * start cannot reach a released player.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void initLayout() {
        MessageHelper messageHelper = new MessageHelper();
        messageHelper.init(getApplication());

        // Translucent format and keep-screen-on suit full-screen playback.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_horizontal);
        this.context = this;
    }

    @Override
    public void initResources() {
        // BaseActivity runs this before initViews, which reads the extras read here.
        // The native ijk libraries must load before any player is built here. profileBegin is
        // paired with native_profileEnd in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        //配置文件控制
        String string = OnlineParamManager.getInstance().getParam(this, "videoType");
        // An empty "videoType" param or "1" gives 1, and any other value gives 2; for example "3"
        // becomes 2.
        if (string.isEmpty()) {
            videoType = 1;
        } else {
            if (string.equals("1")) {
                videoType = 1;
            } else {
                videoType = 2;
            }
        }

        studentId = getIntent().getIntExtra("studentId",0);
        userId = getIntent().getIntExtra("userId",0);
        classId = getIntent().getIntExtra("classId",0);
        courseId = getIntent().getIntExtra("courseId",0);
        sitInOnLesson = getIntent().getIntExtra("isSitInOnLesson",0);
        courseName = getIntent().getStringExtra("courseName");
        chapterName = getIntent().getStringExtra("chapterName");
        lastVideoLength = getIntent().getIntExtra("lastVideoLength",0);
        watchProgress = getIntent().getIntExtra("watchProgress",0);
        lastMaxProgress = getIntent().getIntExtra("lastMaxProgress",0);
        finishFlag = getIntent().getIntExtra("isFinish",0);
        lectureId = Integer.valueOf(getIntent().getStringExtra("lectureId"));
        isCacheVideo = getIntent().getBooleanExtra("isCacheVideo", isCacheVideo);
        videoPath = getIntent().getStringExtra("videoPath");
        type = getIntent().getIntExtra("type",1);
        isK12 = getIntent().getBooleanExtra("isK12", false);

        versionId = getIntent().getStringExtra("VersionId");
        gradeId = getIntent().getStringExtra("GradeId");
        chapterId = getIntent().getStringExtra("ChapterId");
        lessonId = getIntent().getStringExtra("LessonId");

        startProgress = getIntent().getIntExtra("progress",0);//判断是否已看完

        // A fully watched lecture starts again from 0 instead of the saved position.
        if (startProgress == 100) {
            watchProgress = 0;//如果已看完，那么下次重新开始
        }

        // K12 mode takes the line from the online "videoLine" param, mapped the same way as
        // videoType; other modes parse the "player_type" string extra.
        if (isK12) {
            //配置文件控制
            String strLine = OnlineParamManager.getInstance().getParam(this, "videoLine");
            if (strLine.isEmpty()) {
                playerType = 1;
            } else {
                if (strLine.equals("1")) {
                    playerType = 1;
                } else {
                    playerType = 2;
                }
            }
        } else {
            playerType = Integer.valueOf(getIntent().getStringExtra("player_type"));
        }
    }

    @Override
    public void initViews() {
        videoView = (LandIjkVideoView) findViewById(R.id.video_view);
        videoView.setIsK12(isK12);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int screenWidth = getScreenWidth();
        ViewGroup.LayoutParams LayoutParams = videoView.getLayoutParams();
        int screenHeight = getScreenHeight();

        // For 2340x1080 the ratio is about 2.17, above 16/9, so the width becomes 1080*16/9 = 1920
        // with height 1080. For 1920x1080 the ratio is exactly 16/9, so the view fills the screen.
        double screenAspectRatio = screenWidth * 1.0 / screenHeight;
        if (screenAspectRatio > (16.0 / 9)) {
            LayoutParams.width = screenHeight * 16 / 9;
            LayoutParams.height = screenHeight;
        } else {
            LayoutParams.width = screenWidth;
            LayoutParams.height = screenHeight;
        }
        videoView.setLayoutParams(LayoutParams);
        videoView.setTitle(courseName);

        if (isCacheVideo) {//播放已缓存的视频
            videoView.setShowDis(false);
        }

        // Playback starts 800 ms after initViews. watchProgress is in seconds and the view takes
        // milliseconds, so 125 becomes 125000.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.setLastPosition(watchProgress * 1000);
                if (isCacheVideo) {
                    videoView.setDataSource(videoPath);
                } else {
                    loadVideoUrls();
                }
            }
        }, 800);

        if (isK12) {
            videoView.initK12Mode();
        }
    }

    /**
     * Reacts only when the active network is available and is not WIFI: a playing video is paused
     * with the mobile-network tip, otherwise a warning message is shown. A disconnect, with null
     * info, or a WIFI network does nothing. The connectivity broadcast is sticky, so this can also
     * fire right after registration.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                com.tencent.mars.xlog.Log.e("HorizontalVideoActivity", "网络状态已经改变");
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    String name = info.getTypeName();
                    Log.e("HorizontalVideoActivity", "当前网络名称：" + name);
                    if (!"WIFI".equals(name)) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                            if (videoView != null) {
                                videoView.showMobileNetworkTip();
                            }
                        } else {
                            MessageHelper.show(getString(R.string.allow234_warn4));
                        }
                    }
                }
            }
        }
    };


    @Override
    public void initData() {

    }

    @Override
    public void afterInit() {

    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Does nothing without a network, so the view is left without a source. The request carries
     * courseId, lectureId, the current playerType, videoType and a fixed 1. The call runs on the
     * io scheduler, and results arrive on the main thread only while the activity lifecycle allows
     * it.
     */
    private void loadVideoUrls() {
        if (NetworkUtils2.isNetworkAvailable(context)) {//有网络连接
            Observable<BaseModle<List<VideoUrlBean>>> observable = ApiFactory.getVideoApi(context).getVideoUrl(courseId, lectureId, playerType, videoType, 1);
            Observer observer = new Observer<BaseModle<List<VideoUrlBean>>>() {

                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(BaseModle<List<VideoUrlBean>> listBaseModle) {
                    handleResponse(listBaseModle);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e("horvideourl", "视频播放接口失败:" + e.toString());
                    if (!hasSwitchedLine) {//若没有切换过线路，切换一次
                        switchPlayerLine();
                    } else {
                        if (videoView != null) {
                            videoView.showLoadError();
                        }
                    }
                }

                @Override
                public void onComplete() {

                }
            };
            observable.subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }

    public void handleResponse(BaseModle<List<VideoUrlBean>> res) {
        // State 0 with a non-empty list hands the URLs to the view. An empty list, or any other
        // state, switches the line once: with playerType 2 a first failure switches to 1 and
        // fetches again, and a second failure shows the load error.
        switch (res.getState()) {
            case 0://视频播放接口成功
                Log.e("horvideourl", "onnext");
                videoUrls = res.getResInfo();
                videoView.setShowDis(true);
                if (videoUrls.size() > 0) {
                    videoView.setVideoUrlList(videoUrls);
                } else {
                    if (!hasSwitchedLine) {//若没有切换过线路，切换一次
                        switchPlayerLine();
                    } else {
                        if (videoView != null) {
                            videoView.showLoadError();
                        }
                    }
                }
                break;
            default:
                if (!hasSwitchedLine) {//若没有切换过线路，切换一次
                    switchPlayerLine();
                } else {
                    if (videoView != null) {
                        videoView.showLoadError();
                    }
                }
                break;
        }
    }

    /**
     * Toggles 1 to 2, and any other value to 1. A second call shows a play error instead, because
     * hasSwitchedLine stays true.
     */
    public void switchPlayerLine() {
        Log.e("horvideoplay", "errorchangedata");
        if (hasSwitchedLine) {
            videoView.showPlayError();
        } else {
            hasSwitchedLine = true;
            if (playerType == 1) {
                playerType = 2;
            } else {
                playerType = 1;
            }
            resumePlayAfterLineChange();
        }
    }

    public void resumePlayAfterLineChange() {
        Log.e("horvideoplay", "playLetvAfterChange");
        // The player is reset before a new source is set, so the failed line's state is cleared.
        videoView.resetPlayer();
        // With no dataSource, the URLs are fetched again using the toggled playerType.
        if (TextUtils.isEmpty(dataSource)) {
            if (NetworkUtils2.isNetworkAvailable(context)) {
                loadVideoUrls();
            } else {
                if (videoView != null) {
                    videoView.showLoadError();
                }
            }
        } else {
            Log.e("horvideoplay", dataSource);
            videoView.setDataSource(dataSource);
            videoView.setShowDis(false);
        }
    }

    /**
     * Fetches again with the current playerType; hasSwitchedLine is not reset, so a failure here
     * shows an error if a switch already happened.
     */
    public void reloadVideo() {
        loadVideoUrls();
    }

    /**
     * Sends an explicit broadcast to VideoProgressReceiver in this app's package, with the action
     * <package>.intent.record. seek is the position in whole seconds, truncated.
     */
    public void sendProgressBroadcast() {
        int seek = videoView.getCurrentPosition() / 1000;

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), getPackageName()
                + ".receiver.VideoProgressReceiver"));
        intent.setAction(getPackageName() + ".intent.record");
        intent.putExtra("lectureId", lectureId);
        intent.putExtra("studentId", studentId);
        intent.putExtra("classId", classId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("lastVideoLength", lastVideoLength);

        // lastMaxProgress only grows, and because the field is updated, later pauses keep the
        // highest position; a finished lecture reports its full duration in seconds instead.
        if (seek >= lastMaxProgress) {
            lastMaxProgress = seek;
        }
        if (finishFlag == 1) {
            lastMaxProgress = videoView.getDuration() / 1000;
        }
        intent.putExtra("lastMaxProgress", lastMaxProgress);//上次视频观看的最大记录
        intent.putExtra("watchProgress", seek);//本次观看记录
        intent.putExtra("isFinish", finishFlag);//是否完成了本视频：1完成，0未完成
        intent.putExtra("userId", userId);//用户id
        intent.putExtra("courseName", courseName);//视频课程名称
        intent.putExtra("chapterName", chapterName);//视频章节名称
        intent.putExtra("isSitInOnLesson", sitInOnLesson);//判断该视频是否为旁听课程:1是，0为正常
        intent.putExtra("type", type);

        // Progress is rounded up: 61000 ms of 120000 ms is 50.83, which becomes 51. Player state 5
        // forces 100. With a duration of 0 no progress extra is sent.
        if (videoView.getDuration() > 0) {
            double process = (videoView.getCurrentPosition() * 100.00 / videoView.getDuration());
            process = Math.ceil(process);
            if (videoView.getmCurrentState() == 5) {
                //播放器状态为5时进度记为100
                process = 100;
            }
            intent.putExtra("progress", (int) process);
        }
        context.sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null)
            videoView.resumePlayback();
    }

    @Override
    protected void onPause() {
        // Pausing first fixes the position that the broadcast reports; this runs on every pause,
        // including the one before the activity is destroyed.
        if (videoView != null)
            videoView.pause();
        sendProgressBroadcast();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing the queued start keeps it from running against the released player.
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        videoView.release(true);

        // Pairs with native_profileBegin in initResources.
        IjkMediaPlayer.native_profileEnd();

        if (videoView != null)
            videoView.destroy();

        if (networkReceiver != null)
            unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    /**
     * Once set to 1, later broadcasts report the full duration as lastMaxProgress.
     */
    public void setFinishFlag(int finishFlag) {
        this.finishFlag = finishFlag;
    }

    /**
     * setAction replaces ACTION_VIEW with <package>ExercisesActivity, while the exercises URI
     * stays as the intent data. finish then triggers onPause, which sends one more progress
     * broadcast.
     */
    public void openExercises() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("exercises://8888:8888/ExercisesActivity"));
        intent.setAction(getPackageName() + "ExercisesActivity");
        intent.putExtra("KnowledgeId", lectureId);
        intent.putExtra("versionId", versionId);
        intent.putExtra("gradeId", gradeId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("lessonId", lessonId);
        intent.putExtra("title", courseName);
        startActivity(intent);
        finish();
    }
}
