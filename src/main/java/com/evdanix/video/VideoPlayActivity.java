/*
 * Plays the lectures of one course in an IJK-based video view. Each lecture plays from a
 * downloaded file, or, when online, from stream URLs that the video API returns for the current
 * line. initResources reads the launch intent or deep-link URI and has to run before initViews,
 * because initViews reads the userVideoInfo that initHelpers sets. Navigation config from the
 * server is cached per SKU for a day and builds the tab strip, the pager of controller pages and
 * the ad entry. A sensor listener and onConfigurationChanged switch between portrait and
 * fullscreen landscape. The lifecycle methods save watch time, progress and analytics and release
 * the player.
 */
package com.evdanix.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdanix.onlineconfig.manager.OnlineParamManager;
import com.evdanix.tongji.track.TrackVideoReporter;
import com.evdanix.video.cache.NewCacheActivity;
import com.evdanix.video.handler.BaseHandler;
import com.evdanix.video.api.ApiFactory;
import com.evdanix.video.base.BaseActivity;
import com.evdanix.video.base.BaseRecyclerAdapter;
import com.evdanix.video.base.BasePage;
import com.evdanix.onlineconfig.retrofit.BaseModle;
import com.evdanix.video.bean.ConsultBean;
import com.evdanix.video.bean.DownLoadCourse;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.bean.NavigatEntity;
import com.evdanix.video.bean.ReloadVideo;
import com.evdanix.video.bean.ShareInfo;
import com.evdanix.video.bean.TimestampBean;
import com.evdanix.video.bean.UploadBean;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.bean.VideoUrlBean;
import com.evdanix.onlineconfig.util.FileCache;
import com.evdanix.video.listener.DownloadTaskListener;
import com.evdanix.video.config.AppConfig;
import com.evdanix.video.controller.NavigationController;
import com.evdanix.video.controller.PlayListController;
import com.evdanix.video.controller.ProgressController;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.db.DownloadCourseDao;
import com.evdanix.video.db.VideoDownloadDao;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.db.PlayRecordDao;
import com.evdanix.video.db.UploadDao;
import com.evdanix.video.db.LectureDbManager;
import com.evdanix.video.db.VideoDb;
import com.evdanix.video.download.DownloadInfo;
import com.evdanix.video.download.DownloadManager;
import com.evdanix.video.download.DownloadService;
import com.evdanix.video.ijk.MyIjkVideoView;
import com.evdanix.video.utils.AddVideoChecker;
import com.evdanix.video.utils.NetStorageUtils;
import com.evdanix.video.utils.FileUtils;
import com.evdanix.notice.utils.ImageLoader;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.utils.PrefUtils;
import com.evdanix.video.utils.NetworkUtils;
import com.evdanix.video.utils.ToastUtils;
import com.evdanix.video.utils.UploadHelper;

import com.evdanix.video.videoplay.FunctionFragment;
import com.evdanix.video.view.ComplainDialog;
import com.evdanix.video.view.PlayPopupWindow;
import com.evdanix.video.view.SellBookDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mars.xlog.Log;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayActivity extends BaseActivity {
  /**
   * Set in initLayout and returned by getInstance. Many later calls pass it as the Context, so
   * initLayout has to run before initResources reads preferences through it.
   */
  private static VideoPlayActivity instance;

  /**
   * Path of a local file to play. When it is null or empty, playVideo asks loadVideoUrls for
   * stream URLs instead of setting a data source directly.
   */
  public String playPath;
  /**
   * Either 1 or 2, chosen by loadVideoLineConfig from the online param "videoType" and sent with
   * every getVideoUrl request.
   */
  private int videoType;
  public MyIjkVideoView videoView;


  private RelativeLayout rootLayout;
  private FunctionFragment functionFragment;

  private RelativeLayout adLayout;
  private SimpleDraweeView adImage;
  private RelativeLayout adCloseLayout;
  private ImageView noNetImage;

  Animation alphaShowAnim, alphaHideAnim;
  Animation pushLeftInAnim, pushRightOutAnim;
  public ListView chapterListView;
  public ChapterListAdapter chapterAdapter;
  private RelativeLayout showListLayout;
  public ImageView firstShowHint;
  private RecyclerView navigatorRecycler;
  private NavigatorAdapter navigatorAdapter;
  private ViewPager contentPager;
  private ContentPagerAdapter pagerAdapter;
  private LinearLayout bottomLayout;


  public VideoDownloadDao downloadVideoDao;
  private DownloadCourseDao downloadCourseDao;
  public VideoDb localDb;

  public LectureCache videoDataManager;
  private FileCache dataCache;// 数据暂时缓存对象
  public UploadHelper uploadHelper;
  private DownloadManager downloadManager;

  private Context appContext;
  InputMethodManager inputMethodManager;//软键盘管理对象
  public ProgressController progressController;
  public PlayListController playListController;
  public NavigationController navigationController;
  public ComplainDialog complainDialog;
  public SellBookDialog sellBookDialog;
  private PlayPopupWindow playPopup;//选集和缓存

  private Timer timer;
  private TimerTask timerTask;
  private long activityStartTime;//界面开始时间,统计使用
  /**
   * Taken from the "play_progress" extra. initResources lowers it by 5000 when it is above 5000,
   * but onNewIntent keeps it as given.
   */
  public long playProgress;
  public String videoName, videoIdText, chapterRank, diccodeName, coverUrl;
  public int playIndex;
  public int skuId, dicCodeId, courseId, chapterId, lectureId;

  public boolean hasExternalSd = false;
  public String cachePath = "";
  private List<BasePage> pages = new ArrayList<>();// 导航对应的页面
  /**
   * Assigned nowhere else in this class, so getPlayMode returns 1.
   */
  private int playMode = 1;
  public UserVideoInfo userVideoInfo;
  public Video.Course course;
  private List<Video.Chapters> chapters;
  /**
   * Filled only when chapter names are shown. Entry i is i + 1 plus the lecture count of chapters
   * 0..i. Chapters with 3 and 2 lectures give 4 and then 7.
   */
  private List<Integer> chapterEndPositions;
  /**
   * Flattened lecture list. When chapter names are shown, the first lecture of each non-empty
   * chapter appears twice: the first copy stands as that chapter's header row.
   */
  public List<Video.Lecture> lectures = new ArrayList<>();
  /**
   * Sum of getStudyNum over the lectures list. It is pushed to the video view as the play count.
   */
  private int totalStudyNum = 0;
  public String chapterName;
  /**
   * False while a local file is playing and true when the source is fetched online. playDuiaVideo
   * sets it before each play.
   */
  boolean isOnlinePlay = true;

  private OrientationEventListener orientationListener;
  /**
   * While true, the sensor listener, onConfigurationChanged and onBackPressed all do nothing.
   */
  public boolean orientationLocked = false;
  /**
   * Set outside this class. While it is true, the sensor listener waits for the device to reach
   * the requested side and then clears it, instead of requesting a new orientation.
   */
  public boolean orientationChanging = false;
  public boolean portraitAllowed = true;
  public boolean landscapeAllowed = true;
  /**
   * Boxed flag. onConfigurationChanged sets it false in portrait and true in landscape, and the
   * sensor listener also updates it when it finishes a change.
   */
  public Boolean isFullscreen = false;
  public int lastChapterIndex = 0;
  private HashSet<Integer> watchedIds = new HashSet<>();

  private List<UploadBean> uploadBeans = new ArrayList<>();
  public long resumeTime = 0;// 本次开始计时的时间
  private long playTimeTotal = 0;// 用户累计学习视频时间
  /**
   * Set when the page opens with lectureId 0, so that the first successful list load starts
   * playAt(chapterRank). Cleared by playVideo and playAfterLineChange.
   */
  private boolean autoPlayPending = false;
  /**
   * Bottom of the visible window frame, captured once in initViews. The global layout listener
   * compares later frames against it to detect the soft keyboard.
   */
  int screenHeight;
  private boolean keyboardVisible = false;
  /**
   * Line used by the next getVideoUrl call. playVideo resets it to defaultVideoLine, and the retry
   * methods flip it between 1 and 2.
   */
  private int videoLine = 0;
  private int defaultVideoLine = 1;
  /**
   * reloadRequested and lineSwitched each allow one retry on the other line. Once either is set,
   * switchVideoLine stops and reports instead. resetRetryFlags clears both.
   */
  private boolean reloadRequested = false;
  private boolean lineSwitched = false;
  /**
   * Lectures marked for reload. onResume rebuilds this list from the "reloadlist" cache entry,
   * saveReloadVideo appends to it, and initResources drops the cache entry once a day.
   */
  private List<ReloadVideo> reloadVideos;
  /**
   * Skips videoView.onActivityResume on the first onResume, since the player has only just been
   * set up.
   */
  private boolean firstResume = true;
  /**
   * Set by onNewIntent, so playPendingIntent plays the newly requested lecture once and then
   * clears the flag.
   */
  private boolean newIntentPending = false;
  /**
   * Time of the last accepted ad click, used to ignore clicks that come within 2000 ms of it.
   */
  private long lastAdClickTime = 0;
  private List<VideoUrlBean> videoUrls = new ArrayList<>();
  public boolean windowFocused = false;
  /**
   * Message 4 is sent by syncLocalVideos from its worker thread after download states are
   * reconciled. The list refresh therefore runs through this handler rather than on that thread.
   */
  private Handler handler = new BaseHandler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 4:
          if (playListController != null)
            playListController.refresh();
          break;
      }
    }
  };



  /**
   * The four lists hold navigation entities of types 1 to 4. loadNavigatorConfigs fills them from
   * the server and loadNavigatorFromCache fills them from the per-SKU cache. adEntity is the type
   * 2 entity whose content equals AppConfig.adContent.
   */
  private List<NavigatEntity> navTabs = new ArrayList<>();
  private List<NavigatEntity> navActions = new ArrayList<>();
  private List<NavigatEntity> navBanners = new ArrayList<>();
  private List<NavigatEntity> navExtras = new ArrayList<>();
  private NavigatEntity adEntity;


  /**
   * Turns device rotation into requested orientations unless the orientation is locked. When a
   * change requested elsewhere is still under way, the listener only confirms it once the device
   * reaches the matching side.
   */
  private void initOrientationListener() {
    orientationListener = new OrientationEventListener(this) {
      @Override
      public void onOrientationChanged(int rotation) {
        if (!orientationLocked) {
          try {
            // When system auto-rotate is off, sensor changes are ignored. If the setting cannot be
            // read, the listener logs the error and carries on as if auto-rotate were on.
            int autoRotateOn = android.provider.Settings.System.getInt(instance.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION);
            if (autoRotateOn == 0) {
              return;
            }
          } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
          }
          // Degrees from the sensor. 0–60, 300 and up, and 150–210 count as portrait, upright or
          // upside down; 61–149 and 211–299 count as landscape. A reading of 100 takes the
          // landscape branch. The -1 the listener reports for a flat device matches neither
          // branch.
          if (((rotation >= 0) && (rotation <= 60)) || (rotation >= 300) || (rotation >= 150) && (rotation <= 210)) {
            // A pending change ends in portrait only when the page is not fullscreen or portrait
            // is allowed. Without a pending change, a portrait reading while fullscreen requests
            // sensor portrait.
            if (orientationChanging) {
              if (!isFullscreen || portraitAllowed) {
                landscapeAllowed = true;
                orientationChanging = false;
                isFullscreen = false;
              }
            } else if (isFullscreen) {
              Log.e("videoconfig", "por");
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
          } else if (((rotation > 60) && (rotation < 150) || (rotation > 210) && (rotation < 300)) && !(playPopup != null && playPopup.isShowing()) && !(complainDialog != null && complainDialog.getShowsDialog()) && !(sellBookDialog != null && sellBookDialog.getShowsDialog())) {
            if (orientationChanging) {
              if (isFullscreen || landscapeAllowed) {
                portraitAllowed = true;
                orientationChanging = false;
                isFullscreen = true;
              }
            } else if (!isFullscreen) {
              Log.e("videoconfig", "lan");
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
          }
        }
      }
    };
    orientationListener.enable();
  }

  private void releaseOrientationListener() {
    if (orientationListener != null) {
      orientationListener.disable();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Resizing runs only when the orientation is not locked. The video view is told of the change
    // inside the same check, at the end.
    if (!orientationLocked) {
      if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isFullscreen = false;
        // Portrait gives the video the full screen width at 16:9. A width of 1080 gives (int)(1080
        // × 9 / 16f) = 607.
        ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
        videoParams.width = getScreenWidth();
        videoParams.height = (int) (getScreenWidth() * 9 / (float) 16);
        videoView.setLayoutParams(videoParams);
        orientationLocked = false;
        if (chapterListView.getVisibility() == View.VISIBLE) {
          chapterListView.setVisibility(View.GONE);
          chapterListView.startAnimation(pushRightOutAnim);
        }
        bottomLayout.setVisibility(View.VISIBLE);
        showListLayout.setVisibility(View.GONE);
        // Portrait also hides the chapter list with its slide-out animation, shows the bottom tabs
        // and hides the list toggle.
        if (userVideoInfo != null && !userVideoInfo.isVipUser() && !userVideoInfo.isDeleteXiaoNeng()) {
        }
      }

      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置MODE为全屏
        int screenW = getScreenWidth();
        int screenH = getScreenHeight();
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        // When the screen is wider than 16:9, the video keeps 16:9 at full height. A 2340 × 1080
        // screen has ratio 2.17, above 1.78, so the width becomes 1080 × 16 / 9 = 1920. Otherwise
        // the video fills the whole screen.
        if (screenW * 1.0 / screenH > 16 / 9.0) {
          layoutParams.width = screenH * 16 / 9;
          layoutParams.height = screenH;
        } else {
          layoutParams.width = screenW;
          layoutParams.height = screenH;
        }
        videoView.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParamsList = chapterListView.getLayoutParams();
        // In landscape the chapter list takes 3/7 of the screen width in integer maths, so 1920
        // gives 822.
        layoutParamsList.width = screenW * 3 / 7;
        chapterListView.setLayoutParams(layoutParamsList);
        bottomLayout.setVisibility(View.GONE);
        isFullscreen = true;
        showListLayout.setVisibility(View.VISIBLE);
        // Entering landscape hides any open soft keyboard. A failure here is ignored so it cannot
        // stop the switch.
        try {
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          if (imm != null) imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception ignored) {
        }
      }
      if (videoView != null) {
        videoView.onConfigurationChanged(newConfig);
      }
    }
  }


  /**
   * Finds the first playList entry whose id matches videoIdText and plays what follows it. If
   * nothing matches, nothing plays. The last entry, or a second-to-last entry sharing its id with
   * the last, ends the chapter: a toast is shown, the study record saved and the list refreshed.
   */
  public void playNextVideo(){
    Log.e("videoplay","playNextVideo");
    for (int i = 0; i < playListController.playList.size(); i++) {
      if (!videoIdText.equals(String.valueOf(playListController.playList.get(i).id))) continue;
      if (i == playListController.playList.size() - 1) {
        lastChapterIndex = i;
        ToastUtils.showToast(this, "本章视频结束!", 0);
        // 保存视频学习记录
        playListController.saveStudyRecord((long) videoView.getWatchTime());
        playListController.refresh();
      } else if (playListController.playList.size() > 1 && i<playListController.playList.size()-1 && i == playListController.playList.size() - 2 && playListController.playList.get(i).id == playListController.playList.get(i + 1).id) {
        lastChapterIndex = i + 1;
        ToastUtils.showToast(this, "本章视频结束!", 0);
        // 保存视频学习记录
        playListController.saveStudyRecord((long) videoView.getWatchTime());
        playListController.refresh();
      } else {
        // With chapter names shown, header rows duplicate a lecture and must be stepped over. The
        // loop returns at the first header position that matches. A header at 2 while i is below 2
        // plays i + 3. A header at i or i + 1, or i being 0, plays i + 2. Playing 3 with headers
        // [0, 4] plays 5.
        if (userVideoInfo.isShowChapterName()) {
          // 跳过章节标题所在的位置
          for (int j = 0; j < playListController.chapterHeaderPositions.size(); j++) {
            if (playListController.chapterHeaderPositions.get(j).intValue() == 2 && i < 2) {
              playListController.playAt(i + 3);
              return;
            }
            if (playListController.chapterHeaderPositions.get(j).intValue() == i + 1 || playListController.chapterHeaderPositions.get(j).intValue() == i || i == 0) {
              playListController.playAt(i + 2);
              return;
            }
          }
        }
        // Reached when chapter names are hidden or no header position matched, so the next row is
        // played directly.
        playListController.playAt(i + 1);
      }
      // Only the first entry with the matching id is handled, because header rows repeat ids.
      break;
    }
  }
  @Override
  public void initLayout() {
    Log.e("kjbvideo", "setContentLayout");
    // The translucent pixel format and keep-screen-on flag are set before setContentView inflates
    // the player layout.
    getWindow().setFormat(PixelFormat.TRANSLUCENT);
    // 保持屏幕常亮
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_videoplay);
    instance = this;
    appContext = this.getApplicationContext();
    // The download manager and the file cache are needed by later steps: initResources clears
    // "reloadlist", and the SD-card check below removes downloads.
    downloadManager = DownloadService.getDownloadManager(appContext);
    dataCache = FileCache.open(new File(this.getFilesDir(), "MyACache"), 50000000L, Integer.MAX_VALUE);
    // Reset on each open. networkReceiver pauses a lecture that is not downloaded on a non-WiFi
    // network while "runoffgoon" stays false.
    PrefUtils.putBoolean(instance, "runoffgoon", false);
    PrefUtils.putBoolean(instance, "isgoonvideo", false);
    activityStartTime = System.currentTimeMillis();
    // 是否有外置SD卡
    hasExternalSd = NetStorageUtils.hasExternalSdCard(this);
    // Without an external SD card, a one-shot emission moves to a new thread. It removes each
    // default-type download whose save path contains "sdcard". The first exception ends the loop
    // and is only printed.
    if (!hasExternalSd) {
      Observable.create(new ObservableOnSubscribe<String>() {
        @Override
        public void subscribe(@NonNull ObservableEmitter<String> e) {
          e.onNext("1");
        }
      }).compose(bindToLifecycle()).observeOn(Schedulers.newThread()).subscribe(new Observer() {
        @Override
        public void onSubscribe(@NonNull Disposable disposable) {

        }

        @Override
        public void onNext(@NonNull Object value) {
          // 没有外置SD卡时，移除保存在sdcard上的下载任务
          if (downloadManager.getDownloadCount() > 0) {
            List<DownloadInfo> downloadInfoList = downloadManager.getDownloadsOfDefaultType();
            if (downloadInfoList != null && downloadInfoList.size() > 0) {
              try {
                for (DownloadInfo info : downloadInfoList) {
                  if (info.getFileSavePath().contains("sdcard")) {
                    downloadManager.removeDownload(info);
                  }
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onError(@NonNull Throwable e) {

        }
      });
    }
  }

  /**
   * 初始化视频播放页所需要的资源
   */
  @Override
  public void initResources() {
    Log.e("kjbvideo", "initResources");
    // Loads the IJK native libraries before any player is built. The profiling started here is
    // ended in onDestroy.
    IjkMediaPlayer.loadLibrariesOnce(null);
    IjkMediaPlayer.native_profileBegin("libijkplayer.so");

    long last_cleartime = PrefUtils.getLong(instance, "lastcleartime", 0l);
    long current_time = System.currentTimeMillis();
    // 60 × 60 × 24 × 1000 = 86,400,000 ms. The "reloadlist" entry is dropped at most once per day,
    // so lectures marked for reload get another try.
    if (current_time - last_cleartime > 60 * 60 * 24 * 1000)// 缓存数据一天清理一次
    {
      PrefUtils.putLong(instance, "lastcleartime", current_time);
      dataCache.remove("reloadlist");
    }
    // Chooses defaultVideoLine and videoType before any URL request.
    loadVideoLineConfig();
    inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    // 数据存储助手集合
    initHelpers();
    Intent intent = getIntent();
    // Two launch forms. With "fromapp", the lecture fields come from extras. Otherwise the data
    // URI is split on "=" and each later piece is cut at "&". For "x?courseId=12&id=34&skuId=5"
    // this gives course 12, lecture 34 and sku 5. Fewer than three "=" or a non-number piece
    // throws.
    if (intent.getBooleanExtra("fromapp", false)) {
      videoName = intent.getStringExtra("videoName");
      lectureId = intent.getIntExtra("id", 0);
      chapterId = intent.getIntExtra("chapterId", 0);
      chapterRank = intent.getStringExtra("chapterRank");
      diccodeName = intent.getStringExtra("diccodeName");
      playProgress = intent.getLongExtra("play_progress", 0);
      cachePath = intent.getStringExtra("cacheVideoPlayPath");
      if (cachePath == null) cachePath = "";
      // Resumes five seconds early. A saved 65000 becomes 60000; 5000 or less is kept.
      if (playProgress > 5000) {
        playProgress = playProgress - 5000;
      }
      videoIdText = String.valueOf(lectureId);
      dicCodeId = userVideoInfo.getDicCodeId();
      courseId = userVideoInfo.getCourseId();
      skuId = userVideoInfo.getSkuId();
    } else {
      String parames = getIntent().getData().toString();
      String strArray[] = parames.split("=");
      String paramesValue1[] = strArray[1].split("&");
      String paramesValue2[] = strArray[2].split("&");
      String paramesValue3[] = strArray[3].split("&");
      String str_courseid = paramesValue1[0];
      String str_id = paramesValue2[0];
      String str_skuid = paramesValue3[0];
      lectureId = Integer.valueOf(str_id);
      courseId = Integer.valueOf(str_courseid);
      skuId = Integer.valueOf(str_skuid);
      videoIdText = String.valueOf(lectureId);
    }
    // The upload helper starts only for a signed-in user with a positive id.
    if (userVideoInfo != null && userVideoInfo.getUserId() > 0) {
      uploadHelper.startUpload(userVideoInfo.getUserId());
    }
    // 获取用户累计课程播放时间
    try {
      // Today's total is restored only when the saved date is today. Otherwise playTimeTotal stays
      // 0, so the count restarts each day.
      long videoTimes = PrefUtils.getLong(instance, "playvideoDate", 0l);
      if (NetworkUtils2.isToday(videoTimes)) {
        playTimeTotal = PrefUtils.getLong(instance, "playVideoTime", 0l);
      }
    } catch (Exception e) {
      Log.e("videoPlayActivity", "time IsToday:" + e.toString());
    }
    // All three receivers are unregistered in releaseListeners. The pay receiver is a local
    // broadcast on the package-prefixed pay action.
    IntentFilter intentFilter3 = new IntentFilter();
    intentFilter3.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(networkReceiver, intentFilter3);
    IntentFilter homeFilter = new IntentFilter(
        Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    registerReceiver(homeKeyReceiver, homeFilter);
    IntentFilter intentFilter2 = new IntentFilter();
    intentFilter2.addAction(getBaseContext().getPackageName() + ".book.wxpay");
    LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(payResultReceiver, intentFilter2);
    // Without a named lecture, the list is loaded and the first load autoplays. Otherwise a worker
    // thread resolves the course by courseId, or by dicCodeId when courseId is -1, along with the
    // chapter name and the flattened lectures list.
    if (lectureId == 0) {
      autoPlayPending = true;
      loadVideoList(false);
    } else {
      Observable.create(new ObservableOnSubscribe<String>() {
        @Override
        public void subscribe(@NonNull ObservableEmitter<String> e) {
          e.onNext("1");
        }
      }).compose(bindToLifecycle()).observeOn(Schedulers.newThread()).subscribe(new Consumer() {
        @Override
        public void accept(@NonNull Object o) {
          if (courseId != -1) {
            course = LectureCache.getInstance().getCourse(VideoPlayActivity.this, courseId);
          } else {
            course = LectureCache.getInstance().getCourseByDicCode(VideoPlayActivity.this, dicCodeId);
          }
          if(videoDataManager.getChapterOfLecture(VideoPlayActivity.this, lectureId) != null) {
            chapterName = videoDataManager.getChapterOfLecture(VideoPlayActivity.this, lectureId).getChapterName();
          }else {
            chapterName = "";
          }
          if (course != null) coverUrl = course.getCoverUrl();
          // 本地章节数据
          if (userVideoInfo.isShowChapterName()) {
            chapters = LectureCache.getInstance().getVideo(VideoPlayActivity.this, userVideoInfo).getChapters();
            if (chapters == null) {
              Log.e("VideoPLayActivity", "获取全局数据失败！+++++++++++++++++++++");
              ToastUtils.showToast(VideoPlayActivity.this, "获取数据失败！", 0);
            } else {
              chapterEndPositions = new ArrayList<>();
              int temp = 0;
              // Builds chapterEndPositions and lectures together. A chapter with a null or empty
              // lecture list adds only its position entry and no rows.
              for (int i = 0; i < chapters.size(); i++) {
                temp += chapters.get(i).lectures == null ? 0 : chapters.get(i).lectures.size();
                chapterEndPositions.add(i + 1 + temp);
                // 每章先加入一条作为章节标题的数据
                if (userVideoInfo != null && userVideoInfo.isShowChapterName() && chapters.get(i).lectures != null && chapters.get(i).lectures.size() > 0) {
                  lectures.add(chapters.get(i).lectures.get(0));
                }
                if (chapters.get(i).lectures != null && chapters.get(i).lectures.size() > 0) {
                  lectures.addAll(chapters.get(i).lectures);
                }
              }
            }
          } else {
            List<Video.Lecture> lec = LectureCache.getInstance().getVideo(instance, userVideoInfo).getLectures();
            if (lec != null) {
              lectures.addAll(lec);
            }
          }
          // Runs on the worker thread. Passing true makes loadLocalLectures keep the lecture named
          // in the intent rather than switch to the chapter's first one.
          loadVideoList(true);
          totalStudyNum = 0;
          // totalStudyNum is recomputed after loadVideoList has been started.
          if (lectures != null && lectures.size() > 0) {
            for (Video.Lecture lecture : lectures) {
              totalStudyNum = totalStudyNum + lecture.getStudyNum();
            }
          }
        }
      });
    }
    // 加载分享链接
    loadShareInfo();

  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Only the new lecture fields are recorded here; playback starts when playPendingIntent is
    // called. Unlike initResources, progress is not reduced by 5000, and the "fromapp" branch
    // leaves the course ids unchanged. A null data URI changes nothing.
    newIntentPending = true;
    if (intent.getBooleanExtra("fromapp", false)) {
      videoName = intent.getStringExtra("videoName");
      lectureId = intent.getIntExtra("id", 0);
      chapterId = intent.getIntExtra("chapterId", 0);
      chapterRank = intent.getStringExtra("chapterRank");
      diccodeName = intent.getStringExtra("diccodeName");
      playProgress = intent.getLongExtra("play_progress", 0);
      cachePath = intent.getStringExtra("cacheVideoPlayPath");
      if (cachePath == null) cachePath = "";
      videoIdText = String.valueOf(lectureId);
    } else {
      Uri uri = intent.getData();
      if (uri != null) {
        String parames = uri.toString();
        String strArray[] = parames.split("=");
        String paramesValue1[] = strArray[1].split("&");
        String paramesValue2[] = strArray[2].split("&");
        String paramesValue3[] = strArray[3].split("&");
        String str_courseid = paramesValue1[0];
        String str_id = paramesValue2[0];
        String str_skuid = paramesValue3[0];
        lectureId = Integer.valueOf(str_id);
        courseId = Integer.valueOf(str_courseid);
        skuId = Integer.valueOf(str_skuid);
        videoIdText = String.valueOf(lectureId);
      }
    }
  }


  @Override
  public void initViews() {
    // The controllers exist before the navigation is built, because buildPages adds them as pager
    // pages.
    functionFragment = new FunctionFragment();
    playListController = new PlayListController(this);
    progressController = new ProgressController(this);
    navigationController = new NavigationController(this);

    rootLayout = (RelativeLayout) findViewById(R.id.rl_videoplayall);
    adLayout = (RelativeLayout) findViewById(R.id.rl_ad);
    adImage = (SimpleDraweeView) findViewById(R.id.sd_ad);
    adCloseLayout = (RelativeLayout) findViewById(R.id.rl_adclose);
    noNetImage = (ImageView) findViewById(R.id.iv_videolistnonet);

    videoView = (MyIjkVideoView) findViewById(R.id.video_view);
    videoView.setCourseId(courseId);


    // Sets a first height of 9/16 of the display width. initData later sets both width and height
    // the same way.
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
    params.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.fl_function, functionFragment).commit();

    navigatorRecycler = (RecyclerView) findViewById(R.id.rc_contentNavigator);
    navigatorAdapter = new NavigatorAdapter(this);
    navigatorRecycler.setAdapter(navigatorAdapter);
    navigatorAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // A tab click selects its tab, moves the pager and passes playIndex to the progress page
        // before the pager redraws.
        selectNavigatorItem(position);
        contentPager.setCurrentItem(position);
        progressController.setPlayIndex(playIndex);
        pagerAdapter.notifyDataSetChanged();
      }
    });
    // Receives skuId, courseId and dicCodeId as they stand now, so initResources has to have set
    // them.
    playPopup = new PlayPopupWindow(this, popupClickListener, "VideoPlay", rootLayout, skuId, courseId, dicCodeId);
    bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
    // 播放器章节列表视图
    chapterListView = (ListView) findViewById(R.id.listView_fullscreen);
    showListLayout = (RelativeLayout) findViewById(R.id.show_liebiao);
    firstShowHint = (ImageView) findViewById(R.id.iv_videobar_show_first);
    contentPager = (ViewPager) findViewById(R.id.viewPager);
    pagerAdapter = new ContentPagerAdapter();
    contentPager.setAdapter(pagerAdapter);
    // Keeps up to two pages on each side attached, so the controller views are not torn down when
    // the user swipes.
    contentPager.setOffscreenPageLimit(2);
    contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        selectNavigatorItem(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    // Uses the cached config if it is complete and less than a day old; otherwise requests it.
    loadNavigatorFromCache();
    videoView.setTitle(videoName);
    videoView.setNum(totalStudyNum);
    // 加载动画
    loadAnimations();
    // 初始化横竖屏监听
    initOrientationListener();
    // 加载播放列表数据
    initChapterList();
    // 播放指定视频
    if (!TextUtils.isEmpty(videoIdText) && !videoIdText.equals("0")) {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          playDuiaVideo(videoIdText);
        }
      }, 500);
    } else if (!NetworkUtils2.isNetworkAvailable((Context) instance)) {
      if (videoView != null) {
        videoView.showNoNetView();
      }
    }
    // screenHeight is captured once here. globalLayoutListener uses it as the baseline and is
    // removed again in onDestroy.
    final Rect r = new Rect();
    rootLayout.getWindowVisibleDisplayFrame(r);
    screenHeight = r.bottom;
    rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    loadConsultCount();
  }

  /**
   * Reads tabs, actions, banners, extras and ad from the per-SKU cache. Every piece except extras
   * must be present, and the stored config time must be less than 24 hours old. Any gap sends the
   * request through loadDefaultNavigator, even if lists read earlier were already replaced.
   */
  private void loadNavigatorFromCache() {
    String navTabJson = dataCache.getString(AppConfig.navTabsCacheKey + userVideoInfo.getSkuId());
    if (TextUtils.isEmpty(navTabJson) || System.currentTimeMillis() - PrefUtils.getLong(instance, "getCourseConfigTime" + userVideoInfo.getSkuId(), 0l) > 1000 * 60 * 60 * 24) {
      loadDefaultNavigator();
      return;
    }
    navTabs.clear();
    navTabs.addAll(JSONArray.parseArray(navTabJson, NavigatEntity.class));

    String navJson = dataCache.getString(AppConfig.navActionsCacheKey + userVideoInfo.getSkuId());
    if (TextUtils.isEmpty(navJson)) {
      loadDefaultNavigator();
      return;
    }
    navActions.clear();
    navActions.addAll(JSONArray.parseArray(navJson, NavigatEntity.class));

    String navTopJson = dataCache.getString(AppConfig.navBannersCacheKey + userVideoInfo.getSkuId());
    if (TextUtils.isEmpty(navTopJson)) {
      loadDefaultNavigator();
      return;
    }
    navBanners.clear();
    navExtras.clear();
    navBanners.addAll(JSONArray.parseArray(navTopJson, NavigatEntity.class));

    String navBottomJson = dataCache.getString(AppConfig.navExtrasCacheKey + userVideoInfo.getSkuId());
    if (!TextUtils.isEmpty(navBottomJson)) {
      navExtras.addAll(JSONArray.parseArray(navBottomJson, NavigatEntity.class));
    }

    String adJson = dataCache.getString(AppConfig.adEntityCacheKey + userVideoInfo.getSkuId());
    if (!TextUtils.isEmpty(adJson)) {
      adEntity = JSONObject.parseObject(adJson, NavigatEntity.class);
    } else {
      loadDefaultNavigator();
      return;
    }

    refreshNavigator();
    refreshAdEntry();
  }

  /**
   * Stores the request time before asking, which starts a new 24-hour window for the cache check.
   */
  private void loadDefaultNavigator() {
    PrefUtils.putLong(instance, "getCourseConfigTime" + userVideoInfo.getSkuId(), System.currentTimeMillis());
    int appType = AddVideoChecker.getInstance().getAppType(this);
    loadNavigatorConfigs(appType, userVideoInfo.getSkuId());
  }

  /**
   * Selects the first tab and sizes the grid to one column per tab. It then rebuilds pages and
   * actions. The controller reload and pager refresh run only once pagerAdapter exists.
   */
  private void refreshNavigator() {
    if (navTabs != null && navTabs.size() > 0) {
      navTabs.get(0).setSelect(true);
      navigatorRecycler.setLayoutManager(new GridLayoutManager(this, navTabs.size()));
      if (navigatorAdapter != null) {
        navigatorAdapter.setData(navTabs);
      }
    }
    buildPages();
    functionFragment.setFunctions(navActions);
    if (pagerAdapter != null) {
      navigationController.reload();
      pagerAdapter.notifyDataSetChanged();
      applyNavigatorContent();
    }
  }

  /**
   * Classify 1 banners whose content matches the play-list banner set that image. Classify 2
   * banners go to showAdEntry. The first extra then goes to showAdEntry too, and it replaces an
   * earlier ad because each call retags the same image.
   */
  private void applyNavigatorContent() {
    if (playListController != null) {
      for (NavigatEntity entity : navBanners) {
        if (entity.getClassify() == 1) {
          if (entity.getContent().equals(AppConfig.playListBannerContent)) {
            playListController.setBannerImage(entity.getImageUrl());
          }
        } else if (entity.getClassify() == 2) {
          showAdEntry(entity);
        }
      }

      if (navExtras.size() > 0) {
        NavigatEntity entity = navExtras.get(0);
        showAdEntry(entity);
      }
    }
  }

  /**
   * The ad is considered for non-VIP users, app type 6, or an entity of type 2. A true online
   * "bthree" param always shows it. Otherwise it shows while "adclosecount" is 2 or less: after
   * three closes the count is 3 and the ad stays hidden. VIP users with other entities have a
   * visible ad hidden.
   */
  private void showAdEntry(NavigatEntity entity) {
    if (!userVideoInfo.isVipUser() || AddVideoChecker.getInstance().getAppType(this) == 6 || entity.getType() == 2) {
      String bThreeStr = OnlineParamManager.getInstance().getParam(instance, "bthree");
      boolean isBThree = TextUtils.isEmpty(bThreeStr) ? false : Boolean.valueOf(bThreeStr);
      if (isBThree) {
        adLayout.setVisibility(View.VISIBLE);
        adImage.setVisibility(View.VISIBLE);
        adImage.setTag(entity);
        ImageLoader.loadImage(adImage, entity.getImageUrl());
      } else {
        int n = PrefUtils.getInt(this, "adclosecount", 0);
        if (n <= 2) {
          adLayout.setVisibility(View.VISIBLE);
          adImage.setVisibility(View.VISIBLE);
          adImage.setTag(entity);
          ImageLoader.loadImage(adImage, entity.getImageUrl());
        }
      }
    } else {
      if (adLayout.getVisibility() == View.VISIBLE) {
        adLayout.setVisibility(View.GONE);
        adImage.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Pages follow the order of navTabs. Classify 1 tabs add the play-list or progress controller by
   * content; other content adds no page. Every classify 2 tab adds the same navigationController,
   * so the last tab's URL is the one it keeps.
   */
  private void buildPages() {
    if (pages != null) {
      pages.clear();
    }
    for (NavigatEntity entity : navTabs) {
      if (entity.getClassify() == 1) {
        if (entity.getContent().equals(AppConfig.playListContent)) {
          pages.add(playListController);
        } else if (entity.getContent().equals(AppConfig.progressContent)) {
          pages.add(progressController);
        }
      } else if (entity.getClassify() == 2) {
        navigationController.setUrl(entity.getContent());
        pages.add(navigationController);
      }
    }

  }

  /**
   * Marks only the tab at position as selected and hands the whole list back to the adapter.
   */
  private void selectNavigatorItem(int position) {
    for (int i = 0; i < navTabs.size(); i++) {
      if (i == position) {
        navTabs.get(i).setSelect(true);
      } else {
        navTabs.get(i).setSelect(false);
      }
    }
    navigatorAdapter.setData(navTabs);
  }

  public int getPlayMode() {
    return playMode;
  }


  /**
   * Does nothing without user info. Online, it picks the endpoint by AppConfig.apiType. Offline,
   * the no-net view is shown only when isShowPb is false.
   */
  public void loadVideoList(final boolean isShowPb) {
    if (userVideoInfo == null) {
      return;
    }
    if (NetworkUtils2.isNetworkAvailable((Context) instance)) {
      Observable<BaseModle<Video>> observable1;
      if (AppConfig.apiType == 1) {
        observable1 = ApiFactory.getMainApi(instance).getCourseLectures(courseId);
      } else {
        observable1 = ApiFactory.getRuhangApi(instance).playCourse(courseId);
      }
      Observer<BaseModle<Video>> observer1 = new Observer<BaseModle<Video>>() {

        @Override
        public void onSubscribe(@NonNull Disposable disposable) {

        }

        @Override
        public void onNext(@NonNull BaseModle<Video> value) {
          // On the main thread, state 0 reloads the play list, progress page, navigation page and
          // chapter list. It starts playback only when the page was opened without a lecture.
          // State -1 only logs the server message.
          switch (value.getState()) {
            case 0:
              playListController.reloadData();
              if (value.getResInfo() != null && autoPlayPending) {
                playListController.playAt(playListController.chapterRank);
              }
              progressController.reloadProgress();
              navigationController.reload();
              if (chapterAdapter != null) {
                chapterAdapter.refreshData();
                chapterAdapter.notifyDataSetChanged();
              }
              break;
            case -1:
              if (!TextUtils.isEmpty(value.getStateInfo())) {
                Log.e("videoPlayActivity", "getDataByNet 联网获取视频列表数据 server exception:" + value.getStateInfo());
              }
              break;
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.e("videoPlayActivity", "getDataByNet 联网获取视频列表数据 onError exception:" + e.toString());
          if (videoView != null) {
            videoView.showNoNetView();
          }
        }

        @Override
        public void onComplete() {

        }
      };
      // This step runs on the io thread before the UI observer. It stores the course image as the
      // cover, saves the video to the cache, then reconciles downloads and local lectures, so the
      // main-thread observer sees the saved data.
      observable1.subscribeOn(Schedulers.io()).compose(bindToLifecycle()).doOnNext(new Consumer<BaseModle<Video>>() {
        @Override
        public void accept(@NonNull BaseModle<Video> value) {
          switch (value.getState()){
            case 0:
              if (value.getResInfo() != null) {
                coverUrl = value.getResInfo().getCourse().getImage();
                value.getResInfo().getCourse().setCoverUrl(coverUrl);
                LectureCache.getInstance().saveVideo(instance, value.getResInfo());
                syncDownloadCache();
                loadLocalLectures(isShowPb);
              }
              break;
          }
        }
      }).observeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer1);
    } else {
      if (videoView != null) {
        if (!isShowPb) {
          videoView.showNoNetView();
        }
      }
    }
  }


  /**
   * With true, the current lecture is kept and nothing changes. With false, lectures is replaced
   * by the lectures of the cached chapter for the user, or by the course's lecture list when there
   * is no chapter. The first lecture becomes current only when the course is found.
   */
  private void loadLocalLectures(boolean isVideoSuccess) {
    if (isVideoSuccess) {
      return;
    }
    course = LectureCache.getInstance().getCourse(instance, userVideoInfo.getDicCodeId(), userVideoInfo.getCourseId());
    Video.Chapters chapters = LectureCache.getInstance().getChapter(instance, userVideoInfo);
    if (chapters != null) {
      lectures = LectureCache.getInstance().getLectures(instance, chapters.getId());
      if (lectures != null && lectures.size() > 0) {
        if (course != null) {
          videoName = lectures.get(0).getLectureName();
          lectureId = lectures.get(0).getId();
          videoIdText = String.valueOf(lectures.get(0).getId());
        }
      }
    } else {
      lectures = LectureCache.getInstance().getVideo(instance, userVideoInfo).getLectures();
      if (lectures != null && lectures.size() > 0) {
        if (course != null) {
          videoName = lectures.get(0).getLectureName();
          lectureId = lectures.get(0).getId();
          videoIdText = String.valueOf(lectures.get(0).getId());
        }
      }
    }
    // The count is recomputed from whichever list was loaded. An empty or null list gives 0.
    totalStudyNum = 0; // 重置总播放数
    if (lectures != null && lectures.size() > 0) {

      for (Video.Lecture lecture : lectures) {
        totalStudyNum = totalStudyNum + lecture.getStudyNum();
      }
    }
    // Called from the io thread of loadVideoList's doOnNext, so the views are updated on the UI thread.
    final int studyNum = totalStudyNum;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (videoView != null) {
          videoView.setNum(studyNum);
        }
        if (playPopup != null) {
          playPopup.refreshData();
        }
      }
    });
  }

  /**
   * Runs at most once per 24 hours per course, only on the main API type and only with a network.
   * A null result leaves the saved time unchanged, so the next call asks again.
   */
  public void loadConsultCount() {
    long consultLastTime = PrefUtils.getLong(this, "consultlast" + courseId, 0l);
    long currentTime = System.currentTimeMillis();
    if (currentTime - consultLastTime > 60 * 60 * 24 * 1000 && NetworkUtils2.isNetworkAvailable((Context) instance) && AppConfig.apiType == 1) {
      Observable<BaseModle<ConsultBean>> observable1 = ApiFactory.getMainApi(instance).getZixunCount(courseId);
      Observer<BaseModle<ConsultBean>> observer1 = new Observer<BaseModle<ConsultBean>>() {

        @Override
        public void onSubscribe(@NonNull Disposable disposable) {

        }

        @Override
        public void onNext(@NonNull BaseModle<ConsultBean> value) {
          switch (value.getState()) {
            case 0:
              if (value.getResInfo() != null && functionFragment != null) {
                functionFragment.setConsultCount(value.getResInfo().getCount());
              }
              break;
            case -1:
              if (!TextUtils.isEmpty(value.getStateInfo())) {
                Log.e("videoPlayActivity", "getDataByNet 联网获取咨询人数 server exception:" + value.getStateInfo());
              }
              break;
          }
        }

        @Override
        public void onError(@NonNull Throwable e) {
          Log.e("videoPlayActivity", "getConsult 联网获取咨询人数 onError exception:" + e.toString());
        }

        @Override
        public void onComplete() {

        }
      };
      // The time and count are written on the io thread before the fragment is updated. They are
      // written only when the fragment exists, so a request made before initViews is repeated next
      // time.
      observable1.subscribeOn(Schedulers.io()).compose(bindToLifecycle()).doOnNext(new Consumer<BaseModle<ConsultBean>>() {
        @Override
        public void accept(@NonNull BaseModle<ConsultBean> value) {
          if (value.getResInfo() != null &&functionFragment != null) {
            PrefUtils.putLong(VideoPlayActivity.this, "consultlast" + courseId, System.currentTimeMillis());
            PrefUtils.putInt(VideoPlayActivity.this, "consult" + courseId, value.getResInfo().getCount());
          }
        }
      }).observeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer1);
    }
  }

  // 根据上传记录设置视频的播放进度
  public void applyUploadProgress(List<Video.Lecture> lectures) {
    // Upload records are looked up by course id, or by dicCodeId when courseId is -1, for the
    // current user. Each record updates the lecture with the same id. Lectures without a record
    // keep their values.
    if (courseId != -1) {
      uploadBeans = UploadDao.getInstance().getUploadList(this, userVideoInfo.getCourseId(), userVideoInfo.getUserId());
    } else {
      uploadBeans = UploadDao.getInstance().getUploadList(this, dicCodeId, userVideoInfo.getUserId());
    }
    if (uploadBeans != null && uploadBeans.size() > 0 && lectures != null && lectures.size() > 0) {
      for (UploadBean uploadBean : uploadBeans) {
        for (Video.Lecture lecture : lectures) {
          if (uploadBean.getLectureId() == lecture.getId()) {
            if (!TextUtils.isEmpty(uploadBean.getProgress())) {
              if (!TextUtils.isEmpty(lecture.videoLength)) {
                if (lecture.videoLength.contains(":")) {
                  // The stored progress is a percentage of the lecture length, scaled by 1000.
                  // With progress "50" and a length of "600": 50 × 600 / 100 × 1000 = 300000. A
                  // length containing ":" is first converted by NetworkUtils2.timeToSeconds. A progress
                  // that is not a number throws NumberFormatException.
                  lecture.setVideoPosition((int) (Float.valueOf(uploadBean.getProgress()) * (NetworkUtils2.timeToSeconds(lecture.videoLength)) / 100.f * 1000));
                } else {
                  lecture.setVideoPosition((int) (Float.valueOf(uploadBean.getProgress()) * (Integer.parseInt(lecture.videoLength)) / 100.f * 1000));
                }
              } else {
                // With no stored video length, the start position falls back to 0 while the
                // progress percentage is still copied.
                lecture.setVideoPosition(0L);
              }
              // The percentage is truncated, so "33.7" is stored as 33.
              lecture.setProgress((int) (Float.valueOf(uploadBean.getProgress())* 1));
            } else {
              lecture.setProgress(0);
            }
          }
        }
      }
    }
  }

  /**
   * After the adapter redraws, the list scrolls to row chapterRank - 1, one row above the current
   * item, but only when the rank is positive.
   */
  public void refreshChapterList() {
    if (chapterAdapter != null) {
      chapterAdapter.notifyDataSetChanged();
      if (playListController.chapterRank > 0) {

        chapterListView.setSelection(playListController.chapterRank - 1);
      }
    }

  }

  /**
   * Runs on the io thread from loadVideoList. With chapter names shown, each dicCode or course is
   * reconciled once, guarded by a flag in downloadCourseDao. Each downloaded video is re-linked to
   * its chapter and header status. A video whose lecture has no chapter is deleted from disk and
   * from the table.
   */
  private void syncDownloadCache() {
    boolean isCacheCourse;
    if (userVideoInfo.isShowChapterName()) {
      if (userVideoInfo.getDicCodeId() > 0) {
        isCacheCourse = downloadCourseDao.isDicCodeSynced(userVideoInfo.getDicCodeId());
        if (!isCacheCourse) {
          List<DownLoadVideo> videos = downloadVideoDao.findByDicCode(userVideoInfo.getDicCodeId());
          for (DownLoadVideo video : videos) {
            int headerId = LectureCache.getInstance().getLectureStatus(video.getDuiaId(), getInstance());
            Video.Chapters chapters = LectureCache.getInstance().getChapterOfLecture(getInstance(), video.getDuiaId());
            if (chapters != null) {
              downloadVideoDao.updateChapter(video.getDuiaId(), chapters, headerId);
            } else {
              FileUtils.deleteFile(downloadVideoDao.getSavePath(video.getDuiaId()));
              downloadVideoDao.removeVideo(video.getDuiaId(), userVideoInfo.getDicCodeId());
            }
          }
          downloadCourseDao.setDicCodeSynced(userVideoInfo.getDicCodeId(), true);
        }
      } else {
        isCacheCourse = downloadCourseDao.isCourseSynced(userVideoInfo.getCourseId());
        if (!isCacheCourse) {
          List<DownLoadVideo> videos = downloadVideoDao.findByCourseId(userVideoInfo.getCourseId());
          for (DownLoadVideo video : videos) {
            int headerId = LectureCache.getInstance().getLectureStatus(video.getDuiaId(), getInstance());
            Video.Chapters chapters = LectureCache.getInstance().getChapterOfLecture(getInstance(), video.getDuiaId());
            if (chapters != null) {
              downloadVideoDao.updateChapter(video.getDuiaId(), chapters, headerId);
            } else {
              FileUtils.deleteFile(downloadVideoDao.getSavePath(video.getDuiaId()));
              downloadVideoDao.removeByCourseId(video.getDuiaId(), userVideoInfo.getCourseId());
            }
          }
          downloadCourseDao.setCourseSynced(userVideoInfo.getCourseId(), true);
        }
      }
    } else {
      // Without chapter names there is nothing to re-link, so the course is only marked as synced.
      if (dicCodeId > 0) {
        downloadCourseDao.setDicCodeSynced(dicCodeId, true);
      } else {
        downloadCourseDao.setCourseSynced(courseId, true);
      }
    }
    // The stored cover of a downloaded course is updated whenever the cached course cover differs
    // from it.
    DownLoadCourse downLoadCourse;
    if (userVideoInfo.getDicCodeId() > 0) {
      downLoadCourse = downloadCourseDao.getCourseByDicCode(userVideoInfo.getDicCodeId());
    } else {
      downLoadCourse = downloadCourseDao.getCourseById(userVideoInfo.getCourseId());
    }
    if (downLoadCourse != null) {
      if (userVideoInfo.getDicCodeId() > 0) {
        Video.Course dcourse = LectureCache.getInstance().getCourseByDicCode(getInstance(), userVideoInfo.getDicCodeId());
        if (dcourse != null && !dcourse.getCoverUrl().equals(downLoadCourse.getPicpath())) {
          downloadCourseDao.updateCover(userVideoInfo.getDicCodeId(), dcourse.getCoverUrl());
        }
      } else {
        Video.Course dcourse = LectureCache.getInstance().getCourse(getInstance(), userVideoInfo.getCourseId());
        if (dcourse != null && !dcourse.getCoverUrl().equals(downLoadCourse.getPicpath())) {
          downloadCourseDao.updateCover(userVideoInfo.getCourseId(), dcourse.getCoverUrl());
        }
      }

    }
  }

  public void initChapterList() {
    chapterAdapter = new ChapterListAdapter(this);
    chapterListView.setAdapter(chapterAdapter);
    chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Taps on header rows are ignored. Any other row plays, the list is refreshed, and the
        // list slides out after 1000 ms.
        for (int j = 0; j < playListController.chapterHeaderPositions.size(); j++) {
          if (playListController.chapterHeaderPositions.get(j).intValue() == i) {
            return;
          }
        }
        boolean runoffgoon = PrefUtils.getBoolean(instance, "runoffgoon", false);
        boolean isVideoYuan = PrefUtils.getBoolean(instance, "wifisee", true);
        if (!runoffgoon && isVideoYuan) {
        }
        playListController.playAt(i);
        refreshChapterList();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            chapterListView.setVisibility(View.GONE);
            chapterListView.startAnimation(pushRightOutAnim);
          }
        }, 1000);
      }
    });
  }

  private void loadAnimations() {
    alphaHideAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_hide);
    alphaShowAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_show);
    pushLeftInAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
    pushRightOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
  }

  /**
   * 统一部分帮助器的初始化
   */
  private void initHelpers() {
    // userVideoInfo is read here once. onResume reads it again so the page follows changes in the
    // user's state.
    localDb = VideoDb.getInstance(this);
    downloadVideoDao = new VideoDownloadDao(this);
    downloadCourseDao = new DownloadCourseDao(this);
    videoDataManager = LectureCache.getInstance();
    uploadHelper = UploadHelper.getInstance(this);
    userVideoInfo = LectureDbManager.getInstance().getUserVideoInfo(this);
  }

  @Override
  public void initData() {
    // Sizes the player to full width at 16:9, matching the portrait branch of
    // onConfigurationChanged.
    ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
    videoParams.width = getScreenWidth();
    videoParams.height = (int) (getScreenWidth() * 9 / (float) 16);
    videoView.setLayoutParams(videoParams);
  }

  /**
   * Called once from releaseListeners. Any later use of localDb meets null.
   */
  public void releaseDb() {
    localDb.close();
    localDb = null;
  }

  public void playDuiaVideo(String mVidu) {
    Log.e("videoplay","playDuiaVideo");
    // The lectures played on this page; from two on, back asks the study list to offer a share.
    watchedIds.add(lectureId);
    // A non-empty cachePath, for example from the launch intent, takes precedence. Otherwise the
    // download table supplies the save path, but only when the stored state is "true". mVidu has
    // to be numeric, because it is parsed with Integer.valueOf.
    if (TextUtils.isEmpty(cachePath)) {
      if (downloadVideoDao.exists(Integer.valueOf(mVidu))) {
        if (downloadVideoDao.getDownloadState(Integer.valueOf(mVidu)).equals("true")) {
          cachePath = downloadVideoDao.getSavePath(Integer.valueOf(mVidu));
        } else {
          cachePath = "";
        }
      } else {
        cachePath = "";
      }
    }

    // cachePath is used once and then cleared, so the next lecture checks the download table
    // again.
    if (!cachePath.equals("")) {
      isOnlinePlay = false;
      playPath = cachePath;
      cachePath = "";
      playVideo();
    } else {
      playPath = null;
      isOnlinePlay = true;
      if (!NetworkUtils2.isNetworkAvailable((Context) this)) {
        playVideo();
      } else {
        playVideo();
      }
    }
    // The lecture query is rebuilt on each play. It starts with "&" when the page URL already has
    // a query string and with "?" otherwise, and the navigation page reloads with it.
    NavigationController.lectureQuery = "";
    if (navigationController.getUrl().contains("?")) {
      NavigationController.lectureQuery = NavigationController.lectureQuery + "&lectureId=" + lectureId;
    } else {
      NavigationController.lectureQuery = NavigationController.lectureQuery + "?lectureId=" + lectureId;
    }
    progressController.setPlayIndex(playIndex);
    navigationController.reload();
  }

  /**
   * Starts a lecture from scratch. It resets the player, returns to the default line and restores
   * the last position from the upload record, or 0 without one. A set playPath plays locally;
   * otherwise URLs are fetched, or the error view shows when offline.
   */
  public void playVideo() {
    Log.e("videoplay","playVideo");
    videoView.resetPlayer();
    videoLine = defaultVideoLine;
    UploadBean upload = UploadDao.getInstance().getUpload(lectureId, userVideoInfo.getUserId(), this);    // 如果视频上传没有问题则拉取视频停留时间，如果有问题则走正常流程
    if (upload != null && !TextUtils.isEmpty(upload.getProgress())) {
      Video.Lecture lec = LectureCache.getInstance().getLecture(this, lectureId);
      videoView.setLastPosition(AddVideoChecker.getInstance().getLastPosition(lec, upload));
    } else {
      videoView.setLastPosition(0);
    }
    videoView.setTitle(videoName);
    if (TextUtils.isEmpty(playPath)) {
      if (NetworkUtils2.isNetworkAvailable(((Context) this))) {
        loadVideoUrls();
      } else if (videoView != null) {
        videoView.showErrorView();
      }
    } else {
      Log.e("videoplay", playPath);
      videoView.setDataSource(playPath);
      videoView.setShowDis(false);
    }
    autoPlayPending = false;
  }

  /**
   * Like playVideo, but keeps videoLine, so checkReloadVideo and switchVideoLine can flip the line
   * before calling it.
   */
  public void playAfterLineChange() {
    Log.e("videoplay", "playLetvAfterChange");
    videoView.resetPlayer();
    UploadBean upload = UploadDao.getInstance().getUpload(lectureId, userVideoInfo.getUserId(), this);
    // 如果视频上传没有问题则拉取视频停留时间，如果有问题则走正常流程
    if (upload != null && !TextUtils.isEmpty(upload.getProgress())) {
      Video.Lecture lec = LectureCache.getInstance().getLecture(this, lectureId);
      videoView.setLastPosition(AddVideoChecker.getInstance().getLastPosition(lec, upload));
    } else {
      videoView.setLastPosition(0);
    }
    videoView.setTitle(videoName);
    if (TextUtils.isEmpty(playPath)) {
      if (NetworkUtils2.isNetworkAvailable(((Context) this))) {
        loadVideoUrls();
      } else if (videoView != null) {
        videoView.showErrorView();
      }
    } else {
      Log.e("videoplay", playPath);
      videoView.setDataSource(playPath);
      videoView.setShowDis(false);
    }
    autoPlayPending = false;
  }

  public void saveWatchProgress(long watchProgress) {
    // Saves only when chapterRank indexes an entry of playList, so an empty list writes nothing.
    if (playListController.playList.size() > playListController.chapterRank) {
      PlayRecordDao.getInstance().savePlayPosition(instance, playListController.playList.get(playListController.chapterRank), diccodeName, watchProgress);
    }
  }

  public void showPlayPopupIfReady() {
    if (userVideoInfo == null) {
      return;
    }
    // Offline shows a toast. Online, the popup opens only with course permission and a lectures
    // list.
    if (!NetworkUtils2.isNetworkAvailable((Context) this)) {
      ToastUtils.showToast(this, getResources().getString(R.string.video_nonet), 0);
    } else if (AddVideoChecker.getInstance().hasCoursePermission(this, userVideoInfo.getDicCodeId(), userVideoInfo.getCourseId()) && lectures != null) {
      showPlayPopup();
    }
  }

  /**
   * 本地视频列表和下载视频列表相互校验
   */
  private void syncLocalVideos() {
    // Runs on a new thread. If the current lecture is not in the download table, playPath and
    // cachePath are cleared. Each download whose file is missing while marked "true" becomes "1",
    // and each "1" whose file exists becomes "true".
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (!downloadVideoDao.exists(lectureId)) {
          if (playPath != null) {
            playPath = null;
            if (playPath == null) {
              cachePath = "";
            }
          }
        }

        List<DownLoadVideo> downloadVideos = new ArrayList<>();
        downloadVideos.addAll(downloadVideoDao.getAllVideos());
        for (DownLoadVideo downloadingVideo : downloadVideos) {
          String localPath = downloadingVideo.getFilePath();
          File localVideo = new File(localPath);
          if (!localVideo.exists() && downloadingVideo.getDownloadState().equals("true")) {
            downloadVideoDao.updateDownloadState(downloadingVideo.getDuiaId(), "1");
          }
          if (localVideo.exists() && downloadingVideo.getDownloadState().equals("1")) {
            downloadVideoDao.updateDownloadState(downloadingVideo.getDuiaId(), "true");
          }
        }
        // The list refresh is handed to the handler instead of running on this worker thread.
        handler.sendEmptyMessage(4);
      }
    }).start();
    // Set on the calling thread. onPause clears the listener again.
    downloadManager.setTaskListener(new DownloadTaskListener() {
    });
  }

  private View.OnClickListener popupClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Handles the popup's close button, its cache-manager button and its path chooser. Choosing
      // a path needs the external SD card found in initLayout.
      if (v.getId() == R.id.pop_close_fl) {
        showPlayPopup();
      } else if (v.getId() == R.id.po_down_hcgl) {
        if (playPopup.isShowing()) {
          playPopup.dismiss();
        }
        Intent intent = new Intent(VideoPlayActivity.this, NewCacheActivity.class);
        startActivity(intent);
      } else if (v.getId() == R.id.pop_down_choosepath_tv) {
        // 选择路径
        if (hasExternalSd) {
          // 如果支持外部SD,则选择下载路径
          showPathChooser();
        } else {
          ToastUtils.showToast(VideoPlayActivity.this, "您的手机缺少外置SD卡,无法选择!", 0);
        }
      }
    }
  };

  private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Acts only on connections that are available and not WiFi. Playback pauses, the rank is
      // stored in "playOtherPosition" and the mobile-data hint shows, when continuing is not
      // allowed, "wifisee" is on, the lecture is not downloaded and the video is playing.
      // Otherwise a lecture that is not downloaded only gets a warning toast.
      if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        Log.e("VideoPlayActivity", "网络状态已经改变");
        // 获取网络连接通讯对象
        ConnectivityManager connectivityManager = (ConnectivityManager) VideoPlayActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取当前可用网络连接对象
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
          // 当前可用的网络连接类型
          String mType = networkInfo.getTypeName();
          Log.e("VideoPlayActivity", "当前网络名称：" + mType);
          if (!("WIFI".equals(mType))) {
            // 当前视频的缓存状态
            String downloadState = downloadVideoDao.getDownloadState(lectureId);
            // 未开启非wifi继续播放、非缓存视频且正在播放时暂停
            if (!PrefUtils.getBoolean(context, "runoffgoon", false) && PrefUtils.getBoolean(context, "wifisee", true)
                && !downloadState.equals("true") && videoView.isPlaying()) {
              Log.e("videopause", "网络切换");
              // 暂停播放
              videoView.pause();
              PrefUtils.putInt(context, "playOtherPosition", playListController.chapterRank);
              if (videoView != null) {
                videoView.showMobileNetHint();
              }
            } else if (!downloadState.equals("true")) {
              ToastUtils.showToast(getBaseContext(), getString(R.string.allow234_warn4), 1);
            }
          }
        }
      }
    }
  };

  public PopupWindow runoffPopup = null;

  /**
   * The popup is created once and then reused. Continue calls handleCallback with 6 and the skuId;
   * the other button only dismisses.
   */
  public void showRunoffDialog() {
    View view = LayoutInflater.from(instance).inflate(R.layout.dialog_choose_runoff, null);
    TextView title = (TextView) view.findViewById(R.id.runoff_title);
    TextView content = (TextView) view.findViewById(R.id.runoff_content);
    TextView goon = (TextView) view.findViewById(R.id.tv_goon);
    TextView wifi = (TextView) view.findViewById(R.id.tv_wifistate);
    title.setText(getString(R.string.video_vip_course_pop_title));
    content.setText(getString(R.string.video_vip_course_pop_content));
    goon.setText(getString(R.string.video_vip_course_pop_yes));
    wifi.setText(getString(R.string.video_vip_course_pop_no));
    if (runoffPopup == null) {
      runoffPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
    }

    runoffPopup.setFocusable(true);
    runoffPopup.setOutsideTouchable(true);
    runoffPopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
    goon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AddVideoChecker.getInstance().handleCallback(VideoPlayActivity.this, 6, null, null, "", skuId, null);
        runoffPopup.dismiss();
      }
    });
    wifi.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        runoffPopup.dismiss();
      }
    });
  }


  public void refreshFunctionFragment() {
    if (functionFragment != null) {
      functionFragment.refresh();
    }
  }

  /**
   * 选择保存目录
   */
  public PopupWindow choosePathPopup = null;

  /**
   * Colours the currently used storage differently from the other one and records that the chooser
   * was shown. Each option stores its choice and closes the popup.
   */
  public void showPathChooser() {
    View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_path, null);
    TextView phoneTv = (TextView) view.findViewById(R.id.tv_space_phone1);
    TextView sdTv = (TextView) view.findViewById(R.id.tv_space_sd1);
    if (NetworkUtils.isUseSdCard(this)) {
      phoneTv.setTextColor(getResources()
          .getColor(R.color.download_video_ing_numtv_color));
      sdTv.setTextColor(getResources().getColor(R.color.video_bottom));
    } else {
      phoneTv.setTextColor(getResources().getColor(R.color.video_bottom));
      sdTv.setTextColor(getResources().getColor(R.color.download_video_ing_numtv_color));
    }
    choosePathPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    choosePathPopup.setFocusable(true);
    choosePathPopup.setOutsideTouchable(true);
    choosePathPopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
    NetworkUtils.setChoosePathShown(this, true);
    phoneTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NetworkUtils.setUseSdCard(VideoPlayActivity.this, false);
        choosePathPopup.dismiss();
      }
    });
    sdTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NetworkUtils.setUseSdCard(VideoPlayActivity.this, true);
        choosePathPopup.dismiss();

      }
    });
  }

  public void hideChapterList() {
    // Before hiding, the list is scrolled one row above the current item and redrawn, so it
    // reopens at that place.
    if (chapterListView.getVisibility() == View.VISIBLE) {
      chapterListView.setSelection(playListController.chapterRank - 1);
      chapterAdapter.notifyDataSetChanged();
      chapterListView.setVisibility(View.GONE);
      chapterListView.startAnimation(pushRightOutAnim);
    }
  }

  BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

    // Only a close-dialogs broadcast whose reason is "homekey" acts. It hides the complain
    // dialog's keyboard and closes the path chooser.
    final String SYSTEM_REASON = "reason";
    final String SYSTEM_GLOBAL_ACTIONS = "globalactions";
    final String SYSTEM_HOME_KEY_LONG = "recentapps";
    final String SYSTEM_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
        // 按下Home键要执行的操作
        String reason = intent.getStringExtra(SYSTEM_REASON);
        if (reason != null && reason.equals(SYSTEM_HOME_KEY)) {
          if (complainDialog != null) {
            complainDialog.hideSoftInput();
          }
          if (choosePathPopup != null) {
            choosePathPopup.dismiss();
          }

        }
      }
    }
  };

  public void playPendingIntent() {
    // Plays the lecture recorded by onNewIntent once; later calls do nothing until a new intent
    // arrives.
    if (newIntentPending) {
      playDuiaVideo(videoIdText);
      newIntentPending = false;
    }
  }

  public void resumeVideoView() {
    if (videoView != null) {
      videoView.resumeVideo();
    }
  }

  public void resetRetryFlags() {
    reloadRequested = false;
    lineSwitched = false;
  }

  public void checkReloadVideo() {
    // A lecture already marked for reload shows the reload view and stops there. Otherwise the
    // study record is saved, and on the first retry the line flips, 1 to 2 or 2 to 1, and the
    // lecture replays.
    for (ReloadVideo reloadVideo : reloadVideos) {
      if (reloadVideo.getVideoId() != lectureId) {
        continue;
      }
      if (videoView != null) {
        videoView.showReloadView();
      }
      return;
    }
    Log.e("videoplay", "reloadChangeDataint_id" + lectureId);
    playListController.saveStudyRecord((long) videoView.getWatchTime());
    if (!reloadRequested && !lineSwitched) {
      reloadRequested = true;
      if (videoLine == 1) {
        videoLine = 2;
      } else {
        videoLine = 1;
      }
      playAfterLineChange();
    }
  }

  public void switchVideoLine() {
    Log.e("videoplay", "errorchangedata");
    if (reloadRequested || lineSwitched) {
      videoView.stopForError();
      reportPlaybackError();
      return;
    }
    lineSwitched = true;
    if (videoLine == 1) {
      videoLine = 2;
    } else {
      videoLine = 1;
    }
    playAfterLineChange();
  }


  public void reloadCurrentLecture() {
    //主动刷新页面
    if (lectureId == 0) {
      loadConsultCount();
      loadNavigatorConfigs(AddVideoChecker.getInstance().getAppType(this), userVideoInfo.getSkuId());
      loadVideoList(false);
    } else {
      playListController.playAt(playListController.chapterRank);
    }
  }

  public void commitConsult() {
    Observable<BaseModle> observable1 = ApiFactory.getMainApi(instance).commitZixun(courseId);
    Observer<BaseModle> observer1 = new Observer<BaseModle>() {

      @Override
      public void onSubscribe(@NonNull Disposable disposable) {

      }

      @Override
      public void onNext(@NonNull BaseModle value) {

      }

      @Override
      public void onError(Throwable e) {
        Log.e("VideoPlayActivity", "commitConsult exception:" + e.toString());
      }

      @Override
      public void onComplete() {

      }
    };
    // The response is not used; failures are only logged.
    observable1.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(observer1);
  }

  public void restorePlayPosition() {
    if (playListController != null) {
      // Replays the rank stored in "playVipOtherPosition", or playIndex when none is stored.
      // onDestroy resets it to 0.
      playListController.playAt(PrefUtils.getInt(this, "playVipOtherPosition", playIndex));
    }
  }

  public int getVideoLine() {
    return videoLine;
  }


  public void saveReloadVideo() {
    // Records the current lecture with the line it failed on, then rewrites the whole list to
    // "reloadlist". reloadVideos is set in onResume, so this has to run after it.
    ReloadVideo reloadVideo = new ReloadVideo();
    reloadVideo.setVideoId(lectureId);
    reloadVideo.setDatates(videoLine);
    reloadVideos.add(reloadVideo);
    dataCache.remove("reloadlist");
    dataCache.put("reloadlist", new Gson().toJson(reloadVideos));
  }

  public void reportPlaybackError() {
    Log.e("showErrorDialog", "showErrorDialog");
    // Saves the lecture id and complaint type before the dialog opens, so the dialog can read
    // them.
    PrefUtils.putInt(this, "complainVideoId", lectureId);
    PrefUtils.putBoolean(this, "iscomplain", false);
    PrefUtils.putInt(instance, "complainType", 0);
    videoView.prepareComplain();
    showComplainDialog();
  }

  public boolean isLineSwitching() {
    // Reports only reloadRequested; a switch made by switchVideoLine alone returns false.
    if (reloadRequested) {
      return true;
    }
    return false;
  }

  /**
   * On API type 1, "mm:ss" becomes minutes × 60 + seconds, so "12:30" gives 750. Only the first
   * two parts are used, so "1:02:03" gives 62. Other API types parse plain seconds. Empty input
   * gives 0.
   */
  public int parseVideoLength(String videoLength) {
    int videoLength1 = 0;
    if (AppConfig.apiType == 1) {
      if (!TextUtils.isEmpty(videoLength)) {
        videoLength1 = Integer.valueOf(videoLength.split(":")[0]) * 60 + Integer.valueOf(videoLength.split(":")[1]);
      }
    } else {
      if (!TextUtils.isEmpty(videoLength)) {
        videoLength1 = Integer.valueOf(videoLength);
      }
    }
    return videoLength1;
  }

  public void trackVideoLook() {
    // The cast applies before the division, so 90,500 ms since resume reports 90 seconds.
    int watchTime = (int) (System.currentTimeMillis() - resumeTime) / 1000;
    Log.e("tongji", watchTime + "");
    // Reported only when chapterRank indexes an entry of playList. A fresh UUID marks each report.
    if (playListController.chapterRank < playListController.playList.size()) {
      TrackVideoReporter.reportVideoLook(userVideoInfo.getUserId(), videoIdText, videoName, userVideoInfo.getSkuId(),
          playListController.playList.get(playListController.chapterRank).getType(), watchTime,
          parseVideoLength(playListController.playList.get(playListController.chapterRank).getVideoLength()), UUID.randomUUID().toString(),
          PrefUtils.getString(getApplicationContext(), "videostarttime", "0"), String.valueOf(System.currentTimeMillis()), videoView.getWatchTime()
      );
    }
  }

  public void saveWatchTime() {
    // Adds the time since resume to today's total and stores today's date, which is what lets
    // initResources restore the total on the same day.
    playTimeTotal += System.currentTimeMillis() - resumeTime;
    PrefUtils.putLong(this, "playvideoDate", System.currentTimeMillis());
    PrefUtils.putLong(this, "playVideoTime", playTimeTotal);
  }

  public void saveStudyRecord() {
    if (playListController != null) {
      // The record is saved only when the "study" + courseId flag is stored as false; by default
      // it is true.
      if (!PrefUtils.getBoolean(this, "study" + courseId, true)) {
        playListController.saveStudyRecord((long) videoView.getWatchTime());
      }
    }
  }

  /**
   * 获取视频的播放地址
   */
  private void loadVideoUrls() {
    if (NetworkUtils2.isNetworkAvailable((Context) instance)) {
      // Requests URLs for the current course, lecture, line and type. It does nothing offline.
      Observable<BaseModle<List<VideoUrlBean>>> observable1 = ApiFactory.getVideoApi(instance).getVideoUrl(courseId, lectureId, videoLine, videoType, 2);
      Log.e("videourl", "courseId:" + courseId + "int_id:" + lectureId + "videoline:" + videoLine + "videoType:" + videoType);
      Observer<BaseModle<List<VideoUrlBean>>> observer1 = new Observer<BaseModle<List<VideoUrlBean>>>() {
        @Override
        public void onSubscribe(@NonNull Disposable disposable) {

        }

        @Override
        public void onNext(@NonNull BaseModle<List<VideoUrlBean>> value) {
          // State 0 with a non-empty list hands the URLs to the player. An empty list or any other
          // state first switches line; after a switch it shows the error view.
          switch (value.getState()){
            case 0:
              Log.e("Videourl","videorul");
              videoUrls = value.getResInfo();
              videoView.setShowDis(true);
              if(videoUrls.size()>0){
                videoView.setVideoUrlList(videoUrls);
              }else {
                if (!lineSwitched) {
                  switchVideoLine();
                }else{
                  if (videoView != null) {
                    videoView.showErrorView();
                  }
                }
              }
              break;
            default:
              if (!lineSwitched) {
                switchVideoLine();
              }else{
                if (videoView != null) {
                  videoView.showErrorView();
                }
              }
              break;
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.e("Videourl","error:"+e.toString());
          // Failures are reported to MobclickAgent with the request parameters, then follow the
          // same switch-or-error rule.
          Map videorulerror = new HashMap();
          videorulerror.put("courseId", courseId + "");
          videorulerror.put("int_id", lectureId + "");
          videorulerror.put("videoline", videoLine + "");
          videorulerror.put("videoType", videoType + "");
          MobclickAgent.onEvent(VideoPlayActivity.this, "videourlerror", videorulerror);
          if (!lineSwitched) {
            switchVideoLine();
          }else{
            if (videoView != null) {
              videoView.showErrorView();
            }
          }

        }

        @Override
        public void onComplete() {

        }
      };
      observable1.subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer1);
    }
  }
  private void loadVideoLineConfig() {
    // 加载在线配置的视频线路和视频类型
    String result = OnlineParamManager.getInstance().getParam(this, "videoLine");
    String typeResult = OnlineParamManager.getInstance().getParam(this, "videoType");
    // An empty value or "1" selects 1; any other value selects 2. The same rule sets videoType and
    // defaultVideoLine.
    if (typeResult.isEmpty()) {
      videoType = 1;
    } else {
      if (typeResult.equals("1")) {
        videoType = 1;
      } else {
        videoType = 2;
      }
    }
    if (result.isEmpty()) {
      defaultVideoLine = 1;
    } else {
      if (result.equals("1")) {
        defaultVideoLine = 1;
      } else {
        defaultVideoLine = 2;
      }
    }
  }
  public void loadShareInfo() {
    // On state 0 the cached "ShareInfo" JSON is replaced with the server result. Offline does
    // nothing.
    if (NetworkUtils2.isNetworkAvailable((Context) this)) {
      Observable<BaseModle<ShareInfo>> observable = ApiFactory.getMainApi(this).findForceShareList(AddVideoChecker.getInstance().getAppType(this), 1);
      Observer<BaseModle<ShareInfo>> observer = new Observer<BaseModle<ShareInfo>>() {

        @Override
        public void onSubscribe(@NonNull Disposable disposable) {

        }

        @Override
        public void onNext(@NonNull BaseModle<ShareInfo> value) {
          switch (value.getState()) {
            case 0:
              dataCache.remove("ShareInfo");
              ShareInfo forceShareInfo = value.getResInfo();
              dataCache.put("ShareInfo", new Gson().toJson(forceShareInfo));
              break;
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.e("VideoPlayActivity", "getForceShareInfo  onError:" + e.toString());
        }

        @Override
        public void onComplete() {

        }
      };
      observable.subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }
  }


  public void loadNavigatorConfigs(int appType, int sku) {
    // This step runs on the io thread before the UI observer. It sorts a non-empty result into the
    // four lists by type and keeps the ad-content action as adEntity. Each list is sorted by
    // orderNum, so 3, 1, 2 become 1, 2, 3, and all five entries are rewritten to the per-SKU
    // cache. An empty result falls back to addDefaultNavigators.
    Observable<BaseModle<List<NavigatEntity>>> observable = ApiFactory.getConfigApi(instance).getCourseConfigs(appType, sku);
    Observer<BaseModle<List<NavigatEntity>>> observer = new Observer<BaseModle<List<NavigatEntity>>>() {

      @Override
      public void onSubscribe(@NonNull Disposable disposable) {
      }

      @Override
      public void onNext(@NonNull BaseModle<List<NavigatEntity>> value) {
        switch (value.getState()) {
          // On the main thread, state 0 hides the no-net image and rebuilds the tabs, pages, ad
          // and actions. States -1 and 1 append the default navigators and rebuild. A request
          // error shows the no-net image in place of the tabs.
          case 0:
            //请求成功
            noNetImage.setVisibility(View.GONE);
            navigatorRecycler.setVisibility(View.VISIBLE);
            refreshNavigator();
            refreshAdEntry();
            if (functionFragment != null) {
              functionFragment.setFunctions(navActions);
            }
            break;
          case -1:
          case 1:
            //请求失败
            if (!TextUtils.isEmpty(value.getStateInfo())) {
              Log.e("videoPlayActivity", "getCourseConfigs server exception :" + value.getStateInfo());
            }
            addDefaultNavigators();
            refreshNavigator();
            break;
        }

      }

      @Override
      public void onError(Throwable e) {
        Log.e("videoPlayActivity", "getCourseConfigs app request exception:" + e.toString());
        noNetImage.setVisibility(View.VISIBLE);
        navigatorRecycler.setVisibility(View.GONE);
      }

      @Override
      public void onComplete() {

      }
    };
    observable.subscribeOn(Schedulers.io()).compose(bindToLifecycle()).doOnNext(new Consumer<BaseModle<List<NavigatEntity>>>() {
      @Override
      public void accept(@NonNull BaseModle<List<NavigatEntity>> value) {
        switch (value.getState()) {
          case 0:
            List<NavigatEntity> navigators = value.getResInfo();
            if (navigators != null && navigators.size() > 0) {
              navTabs.clear();
              navActions.clear();
              navBanners.clear();
              navExtras.clear();
              for (NavigatEntity entity : navigators) {
                switch (entity.getType()) {
                  case 1:
                    navTabs.add(entity);
                    break;
                  case 2:
                    if (entity.getContent().equals(AppConfig.adContent)) {
                      adEntity = entity;
                    } else {
                      navActions.add(entity);
                    }
                    break;
                  case 3:
                    navBanners.add(entity);
                    break;
                  case 4:
                    navExtras.add(entity);
                }
              }
              // Ascending orderNum. Equal values return 0, and Collections.sort is stable, so ties
              // keep the server's order.
              Comparator<NavigatEntity> comparator = new Comparator<NavigatEntity>() {
                @Override
                public int compare(NavigatEntity o1, NavigatEntity o2) {
                  int flag = 0;
                  if (o1.getOrderNum() < o2.getOrderNum()) {
                    flag = -1;
                  } else if (o1.getOrderNum() == o2.getOrderNum()) {

                  } else if (o1.getOrderNum() > o2.getOrderNum()) {
                    flag = 1;
                  }
                  return flag;
                }
              };
              Collections.sort(navTabs, comparator);
              Collections.sort(navActions, comparator);
              Collections.sort(navBanners, comparator);
              Collections.sort(navExtras, comparator);
              dataCache.remove(AppConfig.navTabsCacheKey + userVideoInfo.getSkuId());
              dataCache.put(AppConfig.navTabsCacheKey + userVideoInfo.getSkuId(), new Gson().toJson(navTabs));
              dataCache.remove(AppConfig.navActionsCacheKey + userVideoInfo.getSkuId());
              dataCache.put(AppConfig.navActionsCacheKey + userVideoInfo.getSkuId(), new Gson().toJson(navActions));
              dataCache.remove(AppConfig.navBannersCacheKey + userVideoInfo.getSkuId());
              dataCache.put(AppConfig.navBannersCacheKey + userVideoInfo.getSkuId(), new Gson().toJson(navBanners));
              dataCache.remove(AppConfig.navExtrasCacheKey + userVideoInfo.getSkuId());
              dataCache.put(AppConfig.navExtrasCacheKey + userVideoInfo.getSkuId(), new Gson().toJson(navExtras));
              dataCache.remove(AppConfig.adEntityCacheKey + userVideoInfo.getSkuId());
              dataCache.put(AppConfig.adEntityCacheKey + userVideoInfo.getSkuId(), new Gson().toJson(adEntity));

            } else {
              addDefaultNavigators();
            }
            break;
          case -1:
            //请求失败
            if (!TextUtils.isEmpty(value.getStateInfo())) {
              Log.e("videoPlayActivity", "getCourseConfigs server exception :" + value.getStateInfo());
            }
            break;
        }
      }


    }).observeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
  }

  private void refreshAdEntry() {
    // Nothing is shown until a config with an ad entity has been loaded.
    if(adEntity!=null) {
      showAdEntry(adEntity);
    }
  }

  // 配置获取失败时使用的默认导航
  private void addDefaultNavigators() {
    // Appends two tabs and three actions to the current lists, all classify 1 and numbered from 1
    // within their group, without clearing the lists first.
    NavigatEntity videoTab = new NavigatEntity();
    videoTab.setType(1);
    videoTab.setTitle("视频");
    videoTab.setContent("101");
    videoTab.setOrderNum(1);
    videoTab.setClassify(1);
    navTabs.add(videoTab);
    NavigatEntity handoutTab = new NavigatEntity();
    handoutTab.setType(1);
    handoutTab.setTitle("讲义");
    handoutTab.setContent("102");
    handoutTab.setOrderNum(2);
    handoutTab.setClassify(1);
    navTabs.add(handoutTab);
    NavigatEntity complainAction = new NavigatEntity();
    complainAction.setType(2);
    complainAction.setTitle("吐槽");
    complainAction.setContent("105");
    complainAction.setOrderNum(1);
    complainAction.setClassify(1);
    navActions.add(complainAction);
    NavigatEntity shareAction = new NavigatEntity();
    shareAction.setType(2);
    shareAction.setTitle("分享");
    shareAction.setContent("107");
    shareAction.setOrderNum(2);
    shareAction.setClassify(1);
    navActions.add(shareAction);
    NavigatEntity downloadAction = new NavigatEntity();
    downloadAction.setType(2);
    downloadAction.setTitle("下载");
    downloadAction.setContent("106");
    downloadAction.setOrderNum(3);
    downloadAction.setClassify(1);
    navActions.add(downloadAction);
  }

  private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

    @Override
    public void onGlobalLayout() {
      // Acts only while the complain dialog is showing. A frame bottom within 130 px of
      // screenHeight, after the keyboard was seen, means the keyboard closed: the dialog moves to
      // the bottom and playback resumes. A bottom above screenHeight means it opened: the dialog
      // moves to the top and playback pauses. With screenHeight 2000, a bottom of 1200 counts as
      // open.
      if (complainDialog == null || (complainDialog != null && complainDialog.getDialog() == null)) {

      } else {
        Rect r = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(r);
        if (complainDialog != null && complainDialog.getDialog().isShowing() && (screenHeight - r.bottom) <= 130 && keyboardVisible == true) {
          keyboardVisible = false;
          complainDialog.setGravity(Gravity.BOTTOM);
          if (videoView != null && !videoView.isPlaying()) {
            Log.e("videostart", "onGlobalLayoutListener");
            videoView.start();
          }
        } else if (complainDialog != null && complainDialog.getDialog().isShowing() && r.bottom < screenHeight) {
          keyboardVisible = true;
          complainDialog.setGravity(Gravity.TOP);
          if (videoView != null && videoView.isPlaying()) {
            Log.e("videopause", "onGlobalLayoutListener");
            videoView.pause();
          }
        }
      }
    }
  };

  @Override
  public void afterInit() {
    // The activity itself handles the clicks. Closing the play popup refreshes the play list.
    noNetImage.setOnClickListener(this);
    adImage.setOnClickListener(this);
    adCloseLayout.setOnClickListener(this);
    showListLayout.setOnClickListener(this);
    playPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        playListController.refresh();
      }
    });
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.show_liebiao) {
      // Opening the list hides the player bars. The first time, a hint fades in after 500 ms and
      // hides at 3500 ms, when the preference is cleared.
      if (chapterListView.getVisibility() == View.GONE) {
        videoView.hideControlBar();
        chapterListView.setVisibility(View.VISIBLE);
        chapterListView.startAnimation(pushLeftInAnim);
        refreshChapterList();
        videoView.hideTitleBar();
        if (PrefUtils.getBoolean(this, "is_first_show_liebiao", true)) {
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              firstShowHint.setVisibility(View.VISIBLE);
              firstShowHint.startAnimation(alphaShowAnim);
            }
          }, 500);
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              firstShowHint.setVisibility(View.GONE);
              PrefUtils.putBoolean(VideoPlayActivity.this, "is_first_show_liebiao", false);
            }
          }, 3500);
        }
      }
    } else if (v.getId() == R.id.sd_ad) {
      // Clicks within 2000 ms of the last accepted one only get a toast. Type 2 opens the
      // sell-book dialog, and types 3 and 4 pass the entity content to handleCallback with 7 or 8.
      long l = System.currentTimeMillis();
      if (l - lastAdClickTime < 2000) {
        ToastUtils.showToast(instance, "别着急，别点那么快...", 0);
      } else {
        lastAdClickTime = l;
        NavigatEntity entity = (NavigatEntity) adImage.getTag();
        switch (entity.getType()) {
          case 2:
            if (sellBookDialog != null && sellBookDialog.isAdded()) {
              getFragmentManager().beginTransaction().remove(sellBookDialog);
            } else {
              sellBookDialog = new SellBookDialog();
            }
            if (!sellBookDialog.isAdded() && !sellBookDialog.isVisible() && !sellBookDialog.isRemoving()) {
              sellBookDialog.show(getFragmentManager(), "sellbook");
            }
            break;
          case 3:
            AddVideoChecker.getInstance().handleCallback(instance, 7, null, null, entity.getContent(), skuId, null);
            break;
          case 4:
            AddVideoChecker.getInstance().handleCallback(instance, 8, null, null, entity.getContent(), entity.getClassify(), null);
            break;
        }
      }
    } else if (v.getId() == R.id.rl_adclose) {
      // Each close is counted in "adclosecount", which showAdEntry reads.
      adLayout.setVisibility(View.GONE);
      int n = PrefUtils.getInt(this, "adclosecount", 0);
      n++;
      PrefUtils.putInt(this, "adclosecount", n);
    } else if (v.getId() == R.id.iv_videolistnonet) {
      loadConsultCount();
      loadNavigatorConfigs(AddVideoChecker.getInstance().getAppType(this), userVideoInfo.getSkuId());
      // With a lecture open, true keeps loadLocalLectures from switching to the chapter's first one.
      loadVideoList(lectureId != 0);
    }
  }

  @Override
  public void onBackPressed() {
    // Back closes one thing at a time, in this order: the fullscreen chapter list, the path
    // chooser, the video view's popup, the run-off popup, the play popup, then fullscreen. Only
    // then does the page finish, with result 2 and the current lecture when two or more lectures
    // were played.
    if (!orientationLocked) {
      if (isFullscreen && chapterListView.getVisibility() == View.VISIBLE) {
        chapterListView.setVisibility(View.GONE);
        chapterListView.startAnimation(pushRightOutAnim);
      } else if (choosePathPopup != null && choosePathPopup.isShowing()) {
        choosePathPopup.dismiss();
      } else {
        if (videoView != null && videoView.popupWindow != null) {
          if (videoView.popupWindow.isShowing()) {
            videoView.popupWindow.dismiss();
          }
          videoView.popupWindow = null;
        } else {
          if (complainDialog != null && complainDialog.isVisible()) {
            complainDialog.hideSoftInput();
            complainDialog.dismiss();
          }
          if (runoffPopup != null && runoffPopup.isShowing()) {
            runoffPopup.dismiss();
          } else if (playPopup.isShowing()) {
            playPopup.dismiss();
          } else if (isFullscreen && videoView != null) {
            videoView.exitFullScreen();
          } else {
            if (watchedIds.size() >= 2) {
              Intent intent = new Intent();
              intent.putExtra("videoname", videoName);
              intent.putExtra("videoid", videoIdText);
              intent.putExtra("chaptername", chapterName);
              setResult(2, intent);
            }

            super.onBackPressed();
          }
        }
      }
    }
  }

  @Override
  protected void onResume() {
    Log.e("VideoPlayActivity", "onResume");
    super.onResume();
    // Gson returns null for a missing entry, so the list then starts empty. The server time offset
    // and local download states are refreshed on each resume.
    String obj = dataCache.getString("reloadlist");
    Type type = new TypeToken<List<ReloadVideo>>() {
    }.getType();
    AppConfig.videoEnv = PrefUtils.getInt(getBaseContext(), "video_env", 3);
    reloadVideos = new Gson().fromJson(obj, type);
    if (reloadVideos == null) {
      reloadVideos = new ArrayList<>();
    }
    fetchServerTimestamp();
    syncLocalVideos();
    // resumeTime restarts here, and saveWatchTime and trackVideoLook measure from it.
    if (videoView != null) {
      if (!firstResume) {
        videoView.onActivityResume();
      }
      resumeTime = System.currentTimeMillis();
    }
    // User info is re-read so the play list, popup and navigation reflect any change made while
    // the page was hidden.
    userVideoInfo = LectureDbManager.getInstance().getUserVideoInfo(this);
    if (playListController != null) {
      playListController.setUserInfo(userVideoInfo);
      playListController.refreshUserState();
      playListController.reloadData();
      checkChoosePopup();
    }
    if (playPopup != null) {
      playPopup.updateState();
      playPopup.refreshData();
      if (playPopup.isShowing() && PrefUtils.getBoolean(instance, "isgoonvideo", false)) {
        playPopup.select(playPopup.selectedItem);
      }
    }
    if (navigationController != null) {
      navigationController.reload();
    }
    applyNavigatorContent();
    MobclickAgent.onPageStart("视频播放页面");
    MobclickAgent.onResume(this);
    firstResume = false;
  }


  @Override
  protected void onRestart() {
    super.onRestart();

  }

  @Override
  protected void onPause() {
    Log.e("VideoPlayActivity", "生命周期：onPause" + System.currentTimeMillis());
    super.onPause();

    // Pausing saves today's time, the study record when its flag is false, and a look report. The
    // download listener set by syncLocalVideos is cleared here.
    if (videoView != null) {
      videoView.pause();
      saveWatchTime();
      if (playListController != null) {
        if (!PrefUtils.getBoolean(this, "study" + courseId, true)) {
          playListController.saveStudyRecord((long) videoView.getWatchTime());
        }
      }
      if (playListController.chapterRank < playListController.playList.size()) {
        trackVideoLook();
      }
    }
    if (playListController != null) {
      playListController.onPagePause();
    }
    downloadManager.setTaskListener((DownloadTaskListener) null);
    MobclickAgent.onPageEnd("视频播放页面");
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  private void checkChoosePopup() {
    if (playPopup != null && playPopup.isShowing()) {
    }
  }

  @Override
  protected void onDestroy() {
    Log.e("Videourl", "ondestroy");
    Log.e("VideoPlayActivity", "生命周期：onDestroy  ");
    // Stops and releases the player before ending the native profiling started in initResources.
    // releaseListeners then closes the database and unregisters the receivers.
    windowFocused = false;
    videoView.stopPlay();
    videoView.releasePlayer(true);
    IjkMediaPlayer.native_profileEnd();
    if (progressController != null) {
      progressController.release();
    }
    if (videoView != null) {
      videoView.releaseResources();
    }
    releaseListeners();
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }
    if (uploadHelper != null) {
      uploadHelper.release();
    }
    if (rootLayout != null) {
      rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }
    // 统计本页面停留时长
    long stayTime = System.currentTimeMillis() - activityStartTime;
    Map<String, String> map = new HashMap<>();
    map.put("enter_video_all", "全部用户");
    map.put("enter_video_vip", userVideoInfo.isVipUser() ? "vip" : "非vip");
    map.put("enter_video_sku", String.valueOf(userVideoInfo.getSkuId()));
    MobclickAgent.onEventValue(getBaseContext(), "video_watchtime", map, (int) stayTime);
    PrefUtils.putInt(this, "playVipOtherPosition", 0);
    PrefUtils.putInt(this, "playOtherPosition", 0);
    super.onDestroy();
  }

  private void releaseListeners() {
    releaseOrientationListener();
    releaseDb();
    // Unregisters the three receivers registered in initResources. The pay receiver goes through
    // the local broadcast manager it was registered with.
    if (networkReceiver != null) {
      unregisterReceiver(networkReceiver);
    }
    if (homeKeyReceiver != null) {
      unregisterReceiver(homeKeyReceiver);
    }
    if (payResultReceiver != null) {
      LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(payResultReceiver);
    }
  }

  BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A result of 0 opens the success page, -1 the failure page, and -2 only shows a toast. 5
      // builds the pay parameters from "bookComId" and pays through the sell-book dialog.
      switch (intent.getIntExtra("result", 0)) {
        case 0:
          sellBookDialog.openPaySuccessPage();
          ToastUtils.showToast(getBaseContext(), "支付成功", 0);
          break;
        case -1:
          sellBookDialog.openPayFailPage();
          ToastUtils.showToast(getBaseContext(), "支付失败", 0);
          break;
        case -2:
          ToastUtils.showToast(getBaseContext(), "支付取消", 0);
          break;
        case 5:
          String out_trade_no = intent.getStringExtra("bookComId");
          if (sellBookDialog != null) {
            String table = sellBookDialog.getPayParams(out_trade_no);
            sellBookDialog.pay(table);
          }
          break;
      }
    }
  };

  public synchronized void showComplainDialog() {
    // A single dialog instance is reused. It is shown only when it is not added, visible or being
    // removed, so repeated calls do not stack dialogs.
    if (complainDialog == null) {
      complainDialog = new ComplainDialog();
    }
    if (complainDialog != null && complainDialog.isAdded()) {
      getFragmentManager().beginTransaction().remove(complainDialog);
    }
    if (!complainDialog.isAdded() && !complainDialog.isVisible() && !complainDialog.isRemoving()) {
      complainDialog.setType(0);
      complainDialog.show(getFragmentManager(), "complain");
    }
  }


  private void showPlayPopup() {
    // Toggles the popup. With target SDK 21 it is placed at the video view's screen position;
    // otherwise at offset 0. Checked items are cleared either way.
    playListController.refresh();
    if (playPopup.isShowing()) {
      playPopup.dismiss();
    } else {
      if (appContext.getApplicationInfo().targetSdkVersion == 21) {
        int[] location = new int[2];
        videoView.getLocationOnScreen(location);
        playPopup.showAtLocation(videoView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, location[0], location[1]);
      } else {
        playPopup.showAtLocation(videoView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
      }
      playPopup.onShow();
    }
    if (playPopup.checkedItems != null) {
      playPopup.checkedItems.clear();
    }
  }

  /**
   * Shows the long-lived controller views as pages. instantiateItem removes a view that is already
   * in the container before adding it, so the same view is never added twice.
   */
  private class ContentPagerAdapter extends PagerAdapter{

    @Override
    public int getCount() {
      return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      if(container.indexOfChild(pages.get(position).getView())!=-1){
        container.removeView(pages.get(position).getView());
      }
      container.addView(pages.get(position).getView());
      return pages.get(position).getView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView(pages.get(position).getView());
    }

  }
  /**
   * Returns the activity set in initLayout; it is null before then.
   */
  public static VideoPlayActivity getInstance() {
    return instance;
  }

  private void fetchServerTimestamp() {
    // Stores the client time minus the server time under "letimestamp". A client time of 1,000,500
    // ms against a server time of 1,000,000 stores 500. Failures are only logged.
    ApiFactory.getMainApi(instance).getTimestamp().enqueue(new Callback<BaseModle<TimestampBean>>() {
      @Override
      public void onResponse(Call<BaseModle<TimestampBean>> call, Response<BaseModle<TimestampBean>> response) {
        BaseModle<TimestampBean> body = response.body();
        if (body != null) {
          if (body.getState() == 0) {
            long serverTimestamp = body.getResInfo().getTimestamp();
            long clientTimestamp = System.currentTimeMillis();
            PrefUtils.putLong(instance, "letimestamp", clientTimestamp - serverTimestamp);
          }
        }
      }

      @Override
      public void onFailure(Call<BaseModle<TimestampBean>> call, Throwable t) {
        Log.e("videoPlayActivity", "getLeTimeStamp onFailure exception:" + t.toString());
      }
    });
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Set true on the first focus. Only onDestroy sets it false again.
    if (hasFocus) {
      windowFocused = true;
    }
  }

  public String getVideoId() {
    return videoIdText;
  }

  public String getCachePath() {
    return cachePath;
  }


  public void clearVideoView() {
    videoView.clearScreen();
  }

  public void showVideoControls() {
    if (videoView != null) {
      videoView.showControls();
    }
  }
}
