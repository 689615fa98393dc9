/*
 * Shows the unfinished downloads held by the shared DownloadManager in a list, with a footer
 * comparing cached size to free storage, and lets the user pause or retry a row by tapping it,
 * start or pause all, and select and delete rows in an edit mode. The row count comes from the
 * downloadInfos list, while each row's data comes from downloadManager.getDownloadInfo(position),
 * so both must index the same downloads. Each visible row's DownloadItemHolder is redrawn by
 * getView and also by DownloadCallBack on every download event, which reaches the holder through a
 * WeakReference set as the user tag of that download's callback. A failed download is retried
 * through reconnectNode and requestVideoUrl, which ask the video API for a URL on one node and,
 * after an error or an empty answer, ask the other node once; downloadFromNode then resumes the
 * download. initLayout must run before initResources and initData, because they use the context
 * and manager it sets.
 */
package com.evdanix.video.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdanix.video.R;
import com.evdanix.video.api.ApiFactory;
import com.evdanix.video.base.BaseActivity;
import com.evdanix.onlineconfig.retrofit.BaseModle;
import com.evdanix.video.bean.Video;
import com.evdanix.video.bean.VideoUrlBean;
import com.evdanix.video.db.VideoDownloadDao;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.download.rx.RxBus;
import com.evdanix.video.utils.CacheSizeUtils;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.utils.NetStorageUtils;
import com.evdanix.video.utils.NetworkUtils;
import com.evdanix.video.utils.FileUtils;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.utils.PrefUtils;
import com.evdanix.video.utils.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mars.xlog.Log;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用于显示下载列表的界面
 */
public class NewDownloadActivity extends BaseActivity {
    /**
     * Shared engine obtained from DownloadService in initLayout; it supplies every row's
     * DownloadInfo by position and carries out every pause, resume and remove.
     */
    private DownloadManager downloadManager;
    private DownloadAdapter adapter;
    /**
     * Snapshot returned by removeFinishedDownloads; only its size is used, as the adapter's row
     * count, so setData must replace it whenever the engine's list changes.
     */
    private List<DownloadInfo> downloadInfos;
    /**
     * Application context set in initLayout; the adapter's inflater, the preference writes and the
     * cache-size lookup use it.
     */
    private Context appContext;
    public LinearLayout backLayout;
    private LinearLayout editLayout;
    /**
     * True after select-all was pressed to select, or after a row click left every row selected;
     * onClick uses it to choose the select-all label when edit mode closes.
     */
    private boolean allSelected;
    /**
     * Read in initResources; when true, the footer takes its figures from the external SD card and
     * onResume also asks for the card's video directory.
     */
    public boolean useSdcardCache = false;
    private ImageView selectAllImage;
    private TextView cacheSizeText;
    private ProgressBar footProgress;
    /**
     * Taken from the launching intent's "isShowline" extra (default true) in initLayout, and read
     * by initViews to hide the divider, so initLayout must come first.
     */
    private boolean showLine = true;
    /*选中的课程数量*/
    private int selectedCount = 0;
    /**
     * Updates a video's stored file path when a failed download is retried, and deletes the record
     * when a row is deleted.
     */
    private VideoDownloadDao videoDao;
    /**
     * Node number from the engine's getDataRes; reconnectNode passes either this value or the
     * other node (1 maps to 2, anything else to 1).
     */
    private int dataResult = 0;
    /**
     * Registered in initResources and unregistered in onDestroy.
     */
    private RemoveSDcardReceiver sdcardReceiver;
    /**
     * Passed as resType on every video URL request; nothing in this class changes it from 1.
     */
    private int nodeType = 1;
    private RelativeLayout rootLayout;
    /*请求服务器的次数*/
    private HashMap<Integer, Integer> retryCounts = new HashMap<>();
    /**
     * start_all silently ignores a call that arrives less than 1000 ms after the previous accepted
     * one.
     */
    private long lastStartAllTime = 0;
    private PopupWindow deletePopup = null;
    /**
     * onClick shows a "slow down" toast instead of starting all when the button is pressed again
     * within 2000 ms.
     */
    private long lastStartAllClickTime = 0;

    /**
     * Looks up every view by id; showLine must already hold the intent's value, otherwise the
     * divider always stays visible.
     */
    @Override
    public void initViews() {
        barTitleText = (TextView) findViewById(R.id.bar_title);
        backTitleText = (TextView) findViewById(R.id.back_title);
        barRightText = (TextView) findViewById(R.id.tv_bar_right);
        barRightImage = (ImageView) findViewById(R.id.iv_bar_right);
        cacheSizeText = (TextView) findViewById(R.id.cache_size_text);
        footProgress = (ProgressBar) findViewById(R.id.foot_progress);
        editLayout = (LinearLayout) findViewById(R.id.edit_ll);
        downloadList = (ListView) findViewById(R.id.lv_download);
        backLayout = (LinearLayout) findViewById(R.id.action_bar_back);
        selectAllText = (TextView) findViewById(R.id.select_all_tv);
        removeText = (TextView) findViewById(R.id.download_remove_tv);
        startAllText = (TextView) findViewById(R.id.start_all);
        stopAllText = (TextView) findViewById(R.id.stop_all);
        selectAllLayout = (RelativeLayout) findViewById(R.id.rl_select_all);
        deleteLayout = (RelativeLayout) findViewById(R.id.rl_delete);
        selectAllImage = (ImageView) findViewById(R.id.iv_allselected);
        bottomLineImage = (ImageView) findViewById(R.id.iv_line_bottom);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_all);
        dividerLine = findViewById(R.id.v_line);
        // Hidden only when the caller passed isShowline=false.
        if (!showLine) {
            dividerLine.setVisibility(View.GONE);
        }
    }

    /*更新缓存大小*/
    private void updateCacheSize() {

        // Footer text and bar are built only while an SD card is mounted; otherwise the text is
        // cleared. The figures are phone total and available space, or, with SD caching on and
        // storage available, the card's figures from a "available-total" string split on "-". This
        // runs on every refreshView, so on every row redraw.
        if (NetStorageUtils.isSdCardMounted()) {
            if (useSdcardCache) {
            }
            String phoneCache = NetStorageUtils.getTotalSize(this);
            String cache = NetStorageUtils.getAvailableSize(this);
            boolean hasStorage = NetStorageUtils.isStorageAvailable(this);
            if (useSdcardCache && hasStorage) {
                String sdCard = NetStorageUtils.getSizeInfo(NetStorageUtils.getExternalSdPath(this));
                if (!TextUtils.isEmpty(sdCard)) {
                    cache = sdCard.split("-")[0];
                    phoneCache = sdCard.split("-")[1];
                }
            }
            // Cached size in MB; the first task's progress is added after integer division, so
            // whole MB only, e.g. 1,572,864 bytes (1.5 MB) adds 1, and 300 + 1 gives formatSize
            // "301.00MB".
            double dirSize = CacheSizeUtils.getCacheSize(appContext);
            // 加上第一个下载任务已下载的大小
            String s = formatSize(downloadManager.getDownloadCount() > 0 && downloadManager.getDownloadInfo(0) != null
                    ? dirSize + downloadManager.getDownloadInfo(0).getProgress() / 1024L / 1024L : dirSize);
            if (s.equals("0.0Byte(s)")) {
                cacheSizeText.setText("已缓存0MB,剩下" + cache + "可用");
            } else {
                cacheSizeText.setText("已缓存" + s + ",剩下" + cache + "可用");
            }
            // Bar max and progress are both the size in the shown unit times 100, and the max is
            // scaled by 1024 per unit step. Example: total "32.00GB" and cached "350.00MB" give
            // max 3200 * 1024 = 3,276,800 and progress 35,000.
            if (phoneCache.contains("G")) {
                if (s.contains("G")) {
                    int max = (int) (Double.parseDouble(phoneCache.split("G")[0]) * 100);
                    footProgress.setMax(max);
                    int progress = (int) (Double.parseDouble(s.split("G")[0]) * 100);
                    footProgress.setProgress(progress);
                } else if (s.contains("M")) {
                    int max = (int) (Double.parseDouble(phoneCache.split("G")[0]) * 100);
                    footProgress.setMax(max * 1024);
                    int progress = (int) (Double.parseDouble(s.split("M")[0]) * 100);
                    footProgress.setProgress(progress);
                } else if (s.contains("K")) {
                    int max = (int) (Double.parseDouble(phoneCache.split("G")[0]) * 100);
                    footProgress.setMax(max * 1024 * 1024);
                    int progress = (int) (Double.parseDouble(s.split("K")[0]) * 100);
                    footProgress.setProgress(progress);
                }
            } else if (phoneCache.contains("M")) {
                if (s.contains("M")) {
                    int max = (int) (Double.parseDouble(phoneCache.split("M")[0]) * 100);
                    footProgress.setMax(max);
                    int progress = (int) (Double.parseDouble(s.split("M")[0]) * 100);
                    footProgress.setProgress(progress);
                } else if (s.contains("K")) {
                    int max = (int) (Double.parseDouble(phoneCache.split("M")[0]) * 100);
                    footProgress.setMax(max * 1024);
                    int progress = (int) (Double.parseDouble(s.split("K")[0]) * 100);
                    footProgress.setProgress(progress);
                }
            }
        } else {
            cacheSizeText.setText("");
        }
    }

    /*格式化数据 保留小数点两位*/
    private String formatSize(double v) {
        // Input is in MB: 0 gives "0MB", above 1024 it is divided into GB, e.g. 1536 gives
        // "1.50GB"; exactly 1024 stays "1024.00MB".
        String s;
        if (v == 0) {
            s = "0MB";
        } else if (v > 1024) {
            v = v / 1024;
            s = (new DecimalFormat("0.00")).format(v) + "GB";
        } else {
            s = (new DecimalFormat("0.00")).format(v) + "MB";
        }
        return s;
    }

    private TextView barTitleText, backTitleText;
    public TextView barRightText;
    private ImageView barRightImage;


    //单选文字
    public TextView selectAllText, removeText, startAllText, stopAllText;
    /*全选所在容器*/
    private RelativeLayout selectAllLayout, deleteLayout;
    public ListView downloadList;
    private ImageView bottomLineImage;
    private View dividerLine;
    /**
     * Any message redraws the whole list; setData, the eject receiver and downloadFromNode queue a
     * message here instead of calling notifyDataSetChanged directly, so the redraw runs after
     * their current call returns.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Sets the layout and the appContext, downloadManager and showLine fields that the other init
     * steps read.
     */
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_download);
        appContext = getApplicationContext();
        // The manager belongs to DownloadService, not to this activity, so downloads keep their
        // state after the screen closes.
        downloadManager = DownloadService.getDownloadManager(appContext);
        if (getIntent() != null) {
            showLine = getIntent().getBooleanExtra("isShowline", true);
        }
    }

    /**
     * Reads the SD-card setting and the data node, creates the DAO and registers the eject
     * receiver that onDestroy removes.
     */
    @Override
    public void initResources() {
        useSdcardCache = NetworkUtils.isUseSdCard(appContext);
        videoDao = new VideoDownloadDao(this);
        sdcardReceiver = new RemoveSDcardReceiver();
        IntentFilter filter = new IntentFilter();
        // Media broadcasts carry a file: URI, and an intent with data matches only a filter that
        // names its scheme, so both lines are needed for the receiver to fire.
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        registerReceiver(sdcardReceiver, filter);
        dataResult = downloadManager.getDataRes(getBaseContext());

    }

    /**
     * The getVideoDir results are discarded; the calls are made for the phone directory and, with
     * SD caching on, the card directory each time the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (NetStorageUtils.isSdCardMounted()) {
            CacheSizeUtils.getVideoDir(this, null);
            if (useSdcardCache) {
                CacheSizeUtils.getVideoDir(this, null, true);
            }
        }
        // Page start here is paired with page end in onPause under the same "DownloadActivity"
        // name.
        MobclickAgent.onPageStart("DownloadActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DownloadActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Fills the title bar, binds the adapter to the engine's unfinished downloads and installs the
     * row click handler, then draws the footer.
     */
    @Override
    public void initData() {
        barTitleText.setText(getString(R.string.newdownloadtitle));
        barRightImage.setVisibility(View.INVISIBLE);
        backTitleText.setText(getString(R.string.newdownloadback));
        barRightText.setVisibility(View.VISIBLE);
        barRightText.setText(getString(R.string.newdownloadrigthbar));
        adapter = new DownloadAdapter(appContext);
        // Must be set before setAdapter, because getCount reads this list's size.
        downloadInfos = downloadManager.removeFinishedDownloads();
        downloadList.setAdapter(adapter);
        downloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // In edit mode a tap toggles the row's selection; otherwise a WAITING, STARTED or
            // LOADING download is paused, a CANCELLED or FAILURE one is restarted, and other
            // states are ignored.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // selectedCount is rebuilt from zero as +1 per selected row and -1 per unselected
                // one; for example three rows with two selected give 2 - 1 = 1.
                selectedCount = 0;
                // Row position doubles as the engine's index, so the adapter's order must match
                // the engine's.
                DownloadInfo downloadInfo = downloadManager.getDownloadInfo(position);
                if (editLayout.getVisibility() == View.VISIBLE) {
                    if (downloadInfo.getSelected() == 1) {
                        downloadInfo.setSelected(0);
                    } else {
                        downloadInfo.setSelected(1);
                    }

                    List<DownloadInfo> list = downloadManager.removeFinishedDownloads();
                    for (DownloadInfo info : list) {
                        if (info.getSelected() == 1) {
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }
                    }
                    /*根据选中数量修改对应的图标*/
                    if (selectedCount > 0 && selectedCount == adapter.getCount()) {
                        // Count equals the row count only when every row is selected: select-all
                        // then shows "取消" and every typed download is marked.
                        allSelected = true;
                        if (allSelected) {/*点击的是全选*/
                            selectAllText.setText("取消");
                            selectAllImage.setImageResource(R.drawable.dquancuan_13x);
                            List<DownloadInfo> infoList = downloadManager.getDownloadsOfDefaultType();
                            for (DownloadInfo info : infoList) {
                                info.setSelected(1);
                            }
                        } else {/*点击的是取消*/
                            selectAllText.setText("全选");
                            selectAllImage.setImageResource(R.drawable.dquancuan_23x);
                            List<DownloadInfo> infoList = downloadManager.getDownloadsOfDefaultType();
                            for (DownloadInfo info : infoList) {
                                info.setSelected(0);
                            }
                        }
                    } else if (selectedCount < 0 && Math.abs(selectedCount) == adapter.getCount()) {
                        // A count of minus the row count means no row is selected, e.g. three
                        // unselected rows give -3; select-all then shows "全选" and every typed
                        // download is cleared.
                        allSelected = false;
                        if (selectedCount > 0) {/*点击的是全选*/
                            selectAllText.setText("取消");
                            selectAllImage.setImageResource(R.drawable.dquancuan_13x);
                            List<DownloadInfo> infoList = downloadManager.getDownloadsOfDefaultType();
                            for (DownloadInfo info : infoList) {
                                info.setSelected(1);
                            }
                        } else {/*点击的是取消*/
                            selectAllText.setText("全选");
                            selectAllImage.setImageResource(R.drawable.dquancuan_23x);
                            List<DownloadInfo> infoList = downloadManager.getDownloadsOfDefaultType();
                            for (DownloadInfo info : infoList) {
                                info.setSelected(0);
                            }
                        }
                    } else {
                        // A mixed selection, e.g. the count 1 above, resets the select-all label
                        // and icon to the unselected look.
                        allSelected = false;
                        selectAllText.setText("全选");
                        selectAllImage.setImageResource(R.drawable.dquancuan_23x);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Outside edit mode the tap acts on the download's current state.
                    HttpHandler.State state = downloadInfo.getState();
                    switch (state) {
                        case WAITING:
                        case STARTED:
                        case LOADING:
                            try {
                                downloadManager.pauseDownload(downloadInfo);
                            } catch (DbException e) {
                                Log.e("NewDownloadActivity", "initOpration downloadVideo Loading" + e.getMessage(), e);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case CANCELLED:
                        case FAILURE:
                            // Retrying needs a network, and on anything but wifi the
                            // "is_start_234cache" preference must be on; otherwise only a toast is
                            // shown.
                            if (!NetworkUtils2.isNetworkAvailable(NewDownloadActivity.this)) {
                                ToastUtils.show(NewDownloadActivity.this, getResources().getString(R.string.ssx_no_net), Toast.LENGTH_SHORT);
                                break;
                            }
                            /*未开启234G网络缓存且不是wifi时提示*/
                            if (!PrefUtils.getBoolean(NewDownloadActivity.this, "is_start_234cache", false) && !NetworkUtils2.isWifi(NewDownloadActivity.this)) {
                                ToastUtils.show(NewDownloadActivity.this, getResources().getString(R.string.connect_break), Toast.LENGTH_SHORT);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                            try {
                                // A FAILURE with isSwitchNode 2 is restarted on its current URL
                                // after its save path is checked; any other FAILURE asks
                                // reconnectNode for a fresh URL. A CANCELLED download goes
                                // straight back to WAITING.
                                if (downloadInfo.getState() == HttpHandler.State.FAILURE) {
                                    Log.e("DownloadManager", " new download activity :" + downloadInfo.isSwitchNode());
                                    if (downloadInfo.isSwitchNode() == 2) {
                                        downloadInfo.setSwitchNode(0);
                                        downloadInfo.setState(HttpHandler.State.WAITING);
                                        // A non-numeric video id throws here, and the catch below
                                        // only logs it.
                                        Video.Lecture lecture = LectureCache.getInstance().getLecture(NewDownloadActivity.this, Integer.parseInt(downloadInfo.getVideoId()));
                                        // 更改数据库的存储路径
                                        if (!NetworkUtils.isUseSdCard(NewDownloadActivity.this)) {/*不使用外置存储卡*/
                                            // On phone storage the path is rewritten to the
                                            // lecture's video directory plus "/<id>.mp4" only when
                                            // storage is available.
                                            if (NetStorageUtils.isStorageAvailable(NewDownloadActivity.this)) {
                                                String dir = CacheSizeUtils.getVideoDir(NewDownloadActivity.this, lecture) + "/" + lecture.getId() + ".mp4";
                                                downloadInfo.setFileSavePath(dir);
                                                Log.e("DownloadManager", " new download activity row :" + videoDao.updateFilePath(lecture.getId(), dir, false));
                                            }

                                        } else {/*使用外置存储卡*/
                                            // On the SD card the stored path is rewritten when it
                                            // differs from the card path or its file is gone, so a
                                            // retry writes to the card directory.
                                            String dir = CacheSizeUtils.getVideoDir(NewDownloadActivity.this, lecture, true) + "/" + lecture.getId() + ".mp4";

                                            File file = new File(downloadInfo.getFileSavePath());

                                            if (!downloadInfo.getFileSavePath().equals(dir) || !file.exists()) {
                                                downloadInfo.setFileSavePath(dir);
                                                Log.e("DownloadManager", " new download activity row :" + videoDao.updateFilePath(lecture.getId(), dir, true));
                                            }
                                        }
                                        // A user-started resume stores false for "isShowFeedBack";
                                        // reconnectNode stores true.
                                        PrefUtils.putBoolean(appContext,
                                                "isShowFeedBack", false);
                                        DownloadCallBack callback = new DownloadCallBack();
                                        // An existing handler's callback is reused, keeping the
                                        // wrapping getView installed; a new DownloadCallBack is
                                        // used only when the download has no handler yet.
                                        RequestCallBack<File> callBack = downloadInfo.getHandler() == null ? callback : downloadInfo.getHandler().getRequestCallBack();
                                        downloadManager.resumeDownload(downloadInfo, callBack);
                                    } else {
                                        Log.e("NewDownloadAcctivity", "点击下载视频失败重新连接节点：");
                                        reconnectNode(downloadInfo);
                                    }
                                } else {
                                    // A paused download restarts on its current URL; switchNode 1
                                    // is set first.
                                    downloadInfo.setState(HttpHandler.State.WAITING);
                                    downloadInfo.setSwitchNode(1);
                                    PrefUtils.putBoolean(appContext,
                                            "isShowFeedBack", false);
                                    DownloadCallBack callback = new DownloadCallBack();
                                    RequestCallBack<File> callBack = downloadInfo.getHandler() == null ? callback : downloadInfo.getHandler().getRequestCallBack();
                                    downloadManager.resumeDownload(downloadInfo, callBack);
                                }
                            } catch (Exception e) {
                                Log.e("NewDownloadActivity", "downloadVideo FAILURE " + e.getMessage(), e);
                            }
                            (view.findViewById(R.id.tv_download_speed)).setVisibility(View.VISIBLE);
                            // The tapped row's speed text is shown at once, before the first
                            // progress callback redraws it.
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        updateCacheSize();
    }


    /**
     * The activity is the click listener for all six controls; onClick tells them apart by view
     * id.
     */
    @Override
    public void afterInit() {

        backLayout.setOnClickListener(this);
        barRightText.setOnClickListener(this);
        startAllText.setOnClickListener(this);
        stopAllText.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

    }


    /**
     * Used by the stop button and the SD-eject receiver; a DbException from the engine is ignored.
     */
    public void stopAll() {
        try {
            downloadManager.pauseAllDownloads();
        } catch (DbException e) {
        }
    }

    /**
     * Requires the same network rules as a single retry. Each typed download that is not WAITING
     * or LOADING is resumed with switchNode 1: the list's first element is marked STARTED and the
     * others WAITING.
     */
    public void start_all(View view) {
        if (System.currentTimeMillis() - lastStartAllTime < 1000) {
            return;
        }
        lastStartAllTime = System.currentTimeMillis();
        Log.e("startall", "startall");
        if (!NetworkUtils2.isNetworkAvailable(NewDownloadActivity.this)) {
            ToastUtils.show(NewDownloadActivity.this, getResources().getString(R.string.ssx_no_net), Toast.LENGTH_SHORT);
        } else {
            if (!PrefUtils.getBoolean(NewDownloadActivity.this, "is_start_234cache", false) && !NetworkUtils2.isWifi(NewDownloadActivity.this)) {
                ToastUtils.show(NewDownloadActivity.this, getResources().getString(R.string.connect_break), Toast.LENGTH_SHORT);
            } else {
                // A copy: the engine's typed list is rebuilt whenever the adapter counts its rows.
                List<DownloadInfo> downloadInfos = new ArrayList<>(downloadManager.getDownloadsOfDefaultType());
                for (DownloadInfo downloadInfo : downloadInfos) {
                    if (downloadInfo.getState() != HttpHandler.State.WAITING &&
                            downloadInfo.getState() != HttpHandler.State.LOADING) {
                        DownloadCallBack callback = new DownloadCallBack();
                        RequestCallBack<File> callBack = downloadInfo.getHandler() == null ? callback : downloadInfo.getHandler().getRequestCallBack();
                        // The first-element test is by identity with the list's first entry, so if
                        // that entry is already LOADING it is skipped and no download is marked
                        // STARTED. Example: [A LOADING, B CANCELLED, C FAILURE] leaves A alone and
                        // sets B and C to WAITING.
                        try {
                            // 第一个任务设为开始，其余设为等待
                            if (downloadInfo == downloadInfos.get(0)) {
                                downloadInfo.setState(HttpHandler.State.STARTED);
                            } else {
                                downloadInfo.setState(HttpHandler.State.WAITING);
                            }
                            downloadInfo.setSwitchNode(1);
                            PrefUtils.putBoolean(appContext,
                                    "isShowFeedBack", false);
                            downloadManager.resumeDownload(downloadInfo, callBack);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // Redraws after every download in the loop, including skipped ones.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Does nothing when the lecture is not cached. Otherwise it resets the retry count to 0, so
     * requestVideoUrl may try the other node once, and toggles isSwitchNode: 0 becomes 1 and
     * requests the node other than dataResult, anything else becomes 0 and requests dataResult.
     * With dataResult 1, successive failures therefore alternate between node 2 and node 1.
     */
    private void reconnectNode(DownloadInfo downloadInfo) {
        Video.Lecture lecture = LectureCache.getInstance().getLecture(this, Integer.parseInt(downloadInfo.getVideoId()));
        if (lecture != null) {
            if (retryCounts == null) {
                retryCounts = new HashMap<>();
            }
            retryCounts.put(lecture.getId(), 0);
            PrefUtils.putBoolean(appContext,
                    "isShowFeedBack", true);
            if (downloadInfo.isSwitchNode() == 0) {
                downloadInfo.setSwitchNode(1);
                Log.e("NewDownloadActivity", "downloadVideoNode:" + downloadInfo.getCurrentNode() + " datares:" + dataResult + " isSwitchNode:" + downloadInfo.isSwitchNode());
                requestVideoUrl(downloadInfo, lecture.getCourseId(), lecture.getId(), dataResult == 1 ? 2 : 1, nodeType);

            } else {
                downloadInfo.setSwitchNode(0);
                Log.e("NewDownloadActivity", "downloadVideoNode:" + downloadInfo.getCurrentNode() + " datares:" + dataResult + " isSwitchNode:" + downloadInfo.isSwitchNode());
                requestVideoUrl(downloadInfo, lecture.getCourseId(), lecture.getId(), dataResult, nodeType);
            }
        }
    }

    /**
     * Handles back, edit/done, select-all, delete, start-all and stop-all, telling them apart by
     * view id.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.action_bar_back) {/*返回*/
            finish();
        } else if (v.getId() == R.id.tv_bar_right) {/*编辑*/
            // Leaving edit mode keeps the selections but sets the label from allSelected, so
            // reopening edit mode shows a label that matches it.
            if (editLayout.getVisibility() == View.VISIBLE) {/*编辑之后的操作*/
                if (!allSelected) {
                    selectAllText.setText("全选");
                } else {
                    selectAllText.setText("取消");
                }
                barRightText.setText("编辑");
                editLayout.setVisibility(View.GONE);
                bottomLineImage.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            } else {/*编辑*/
                barRightText.setText("完成");
                editLayout.setVisibility(View.VISIBLE);
                bottomLineImage.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        } else if (v.getId() == R.id.rl_select_all) {/*全选*/
            // Applies to every download of the engine's default type, not just the rows currently
            // visible.
            allSelected = !allSelected;
            if (allSelected) {/*点击的是全选*/
                selectAllText.setText("取消");
                selectAllImage.setImageResource(R.drawable.dquancuan_13x);
                List<DownloadInfo> infoList = downloadManager.getDownloadsOfDefaultType();
                for (DownloadInfo info : infoList) {
                    info.setSelected(1);
                }
            } else {/*点击的是取消*/
                selectAllText.setText("全选");
                selectAllImage.setImageResource(R.drawable.dquancuan_23x);
                List<DownloadInfo> infoList = downloadManager.getDownloadsOfDefaultType();
                for (DownloadInfo info : infoList) {
                    info.setSelected(0);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.rl_delete) {/*删除*/
            // Opens the confirmation popup only if at least one typed download is selected.
            int flag = 0;
            List<DownloadInfo> infoList = downloadManager.getDownloadsOfDefaultType();
            for (DownloadInfo info : infoList) {
                if (info.getSelected() == 1) {
                    flag = 1;
                }
            }
            if (flag != 0) {
                showDeleteDialog();
            } else {
                Toast.makeText(this, "没有数据可以删除", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.start_all) {/*开始全部*/
            long curTime = System.currentTimeMillis();
            if (curTime - lastStartAllClickTime < 2000) {
                ToastUtils.show(getBaseContext(), "别着急，别点那么快...", Toast.LENGTH_SHORT);
            } else {
                lastStartAllClickTime = curTime;
                start_all(v);
            }
        } else if (v.getId() == R.id.stop_all) {/*暂停全部*/
            stopAll();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the engine to refresh its download states before the receiver registered in
     * initResources is removed; a DbException from either step is logged.
     */
    @Override
    public void onDestroy() {
        try {
            if (adapter != null && downloadManager != null) {
                downloadManager.refreshDownloadStates();
            }
            if (sdcardReceiver != null) {
                unregisterReceiver(sdcardReceiver);
            }
        } catch (DbException e) {
            Log.e("NewDownloadActivity", "onDestroy " + e.getMessage(), e);
        }
        super.onDestroy();
    }

    /**
     * Rows come from the outer activity's downloadManager and downloadInfos, and the row views are
     * DownloadItemHolder objects that getView links to each download's callback.
     */
    private class DownloadAdapter extends BaseAdapter {

        private final Context context;
        private final LayoutInflater inflater;

        private DownloadAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Without a manager there are no rows; with an empty engine, select-all and delete are
         * made unclickable and the select-all icon is reset, as a side effect of the count.
         */
        @Override
        public int getCount() {
            int dataSize = 0;
            if (downloadManager == null) {
                selectAllLayout.setClickable(false);
                deleteLayout.setClickable(false);
                selectAllImage.setImageResource(R.drawable.dquancuan_23x);
            } else {
                if (downloadManager.getDownloadCount() == 0) {
                    selectAllLayout.setClickable(false);
                    deleteLayout.setClickable(false);
                    selectAllImage.setImageResource(R.drawable.dquancuan_23x);
                }
                dataSize = downloadInfos.size();
            }
            return dataSize;
        }

        /**
         * Items come from the engine by index, not from downloadInfos.
         */
        @Override
        public Object getItem(int position) {
            return downloadManager.getDownloadInfo(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new view gets a fresh holder that draws itself; a recycled one is rebound to this
         * position's download. Afterwards the download's handler callback gets this holder as its
         * user tag, held weakly so the callback does not keep the row alive.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DownloadItemHolder holder = null;

            DownloadInfo downloadInfo = downloadManager.getDownloadInfo(position);
            if (convertView == null) {
                // Inflated without a parent, so the list gives the row its layout params.
                convertView = inflater.inflate(R.layout.item_videodown, null);
                holder = new DownloadItemHolder(downloadInfo);
                holder.selectImage = (ImageView) convertView.findViewById(R.id.down_rb_itemSelect);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_download_title);
                holder.stateText = (TextView) convertView.findViewById(R.id.download_state);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.download_pro);
                holder.speedText = (TextView) convertView.findViewById(R.id.tv_download_speed);
                holder.stopLayout = (RelativeLayout) convertView.findViewById(R.id.download_stop_rl);
                holder.percentText = (TextView) convertView.findViewById(R.id.down_tv_pr);
                convertView.setTag(holder);
                // 更新视图
                holder.refreshView();
            } else {
                holder = (DownloadItemHolder) convertView.getTag();
                holder.bind(downloadInfo);
            }
            if (downloadInfo != null) {
                HttpHandler<File> handler = downloadInfo.getHandler();
                if (handler != null) {
                    RequestCallBack<File> callBack = handler.getRequestCallBack();
                    if (callBack instanceof DownloadManager.DownloadCallback) {
                        // When the engine's own callback wrapper is present, a fresh
                        // DownloadCallBack is installed inside it on every getView, so engine
                        // events reach refreshView for this row.
                        DownloadCallBack mCallBack = new DownloadCallBack();
                        ((DownloadManager.DownloadCallback) callBack).setCallback(mCallBack);
                    }
                    callBack.setUserTag(new WeakReference<DownloadItemHolder>(holder));
                }
            }
            return convertView;
        }

        /**
         * Called from refreshView during getView and from the delete popup, so the redraw is
         * queued through refreshHandler instead of running inside the current draw.
         */
        public void setData(List<DownloadInfo> downloadInfoList) {
            downloadInfos = downloadInfoList;
            refreshHandler.sendEmptyMessage(0);
        }

    }

    /**
     * One holder per row view; bind swaps the DownloadInfo it shows, and DownloadCallBack reaches
     * it through the weak user tag to redraw on download events.
     */
    public class DownloadItemHolder {
        /*小视图显示的文件的标题*/
        public TextView titleText;

        /*下载百分比*/
        public TextView percentText;

        /*选中后的图片*/
        public ImageView selectImage;

        /*当前的文件的下载进度*/
        public ProgressBar progressBar;

        /*已下载大小文本*/
        public TextView speedText;

        /*下载状态文本*/
        public TextView stateText;

        /*下载状态容器*/
        public RelativeLayout stopLayout;

        /*下载的文件的信息数据*/
        private DownloadInfo info;

        public DownloadItemHolder(DownloadInfo info) {
            this.info = info;
        }

        /**
         * Recycled rows are redrawn at once for the new download.
         */
        public void bind(DownloadInfo info) {
            this.info = info;
            refreshView();
        }

        /**
         * Also recomputes the footer each time. The selection mark shows only in edit mode;
         * progress and sizes come from the info's byte counts, and the state switch then sets
         * labels, the percent badge and the progress colour.
         */
        public void refreshView() {
            updateCacheSize();
            if (editLayout.getVisibility() == View.VISIBLE) {/*如果是编辑状态*/
                if (info != null && info.getSelected() == 1) {/*如果该条目被选中*/
                    selectImage.setImageResource(R.drawable.kchc_1_3x);
                } else {/*该条目没有被选*/
                    selectImage.setImageResource(R.drawable.kchc_2_3x);
                }
                selectImage.setVisibility(View.VISIBLE);/*设置显示*/
            } else {/*如果不是编辑状态  那么选中图片设置隐藏*/
                selectImage.setVisibility(View.GONE);
            }
            if (info != null) {
                if (!TextUtils.isEmpty(info.getFileName())) {
                    titleText.setText(info.getFileName());
                }
                stateText.setText(info.getState().toString());
                if(info.getFileLength() > 0) {
                    speedText.setVisibility(View.VISIBLE);
                    // Percent is computed in longs before the cast, e.g. 30,000,000 of 120,000,000
                    // bytes gives 25.
                    int percent = (int) (info.getProgress() * 100 / info.getFileLength());
                    progressBar.setProgress(percent);
                    percentText.setText(percent + "%");

                    // Downloaded size keeps its fraction, but the total is cut to whole MB before
                    // formatting, e.g. 120,000,000 bytes becomes 114 and prints "114.00".
                    double currSize = info.getProgress() / 1024.0 / 1024.0;
                    int length = (int) (info.getFileLength() / 1024.0 / 1024.0);

                    DecimalFormat df = new DecimalFormat("0.00");
                    String current = df.format(currSize);
                    String total = df.format(length);
                    if (current.equals(".00")) {
                        current = "0";
                    }
                    // Yields text such as "28.61M/114.00M" for 30,000,000 of 120,000,000 bytes.
                    current = current + "M/" + total + "M";
                    speedText.setText(current);
                }else{
                    // With no known length the row shows 0% and the paused look, and the state
                    // switch below may then overwrite the state text.
                    percentText.setText("0%");
                    progressBar.setProgress(0);
                    showPausedState();
                }
                HttpHandler.State state = info.getState();
                switch (state) {
                    case WAITING:
                        stateText.setText("等待下载");
                        percentText.setBackgroundResource(R.drawable.zhahc_3x);
                        break;
                    case STARTED:
                        stateText.setText("正在下载");
                        speedText.setVisibility(View.VISIBLE);
                        percentText.setBackgroundResource(R.drawable.zhahc_3x);
                        break;
                    case LOADING:
                        stateText.setText("正在下载");
                        speedText.setVisibility(View.VISIBLE);
                        percentText.setBackgroundResource(R.drawable.zhahc_3x);

                        break;
                    case CANCELLED:
                        showPausedState();
                        break;
                    case FAILURE:
                        try {
                            percentText.setText("");
                            percentText.setBackgroundResource(R.drawable.zhahc3_3x);
                            stateText.setText("下载失败点击重试");
                            titleText.setText(info.getFileName());
                        } catch (Exception e) {
                        }
                        break;
                    // A finished download is dropped from the list by giving the adapter the
                    // engine's new unfinished list.
                    case SUCCESS:
                        stateText.setText("下载成功");
                        info.setState(HttpHandler.State.SUCCESS);
                        adapter.setData(downloadManager.removeFinishedDownloads());
                        break;
                    default:
                        showPausedState();
                        break;
                }
            }
            /*设置文字进度过程中文字颜色的变化*/
            if (stateText.getText().toString().trim().equals("已经暂停")) {
                // The grey paused style is chosen by comparing the label with "已经暂停", which only
                // showPausedState sets.
                stateText.setTextColor(getResources().getColor(R.color.video_downloading_stop_tv_color));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.video_pro_gray_1));
            } else {
                stateText.setTextColor(getResources().getColor(R.color.explain_text));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.video_pro_gray));
            }
        }

        /**
         * Shows the pause badge, the size text (total cut to whole MB as in refreshView), the
         * paused label and the file name.
         */
        private void showPausedState() {
            double currSize = info.getProgress() / 1024.0 / 1024.0;
            percentText.setBackgroundResource(R.drawable.video_down_pause);
            DecimalFormat df = new DecimalFormat("0.00");
            String current = df.format(currSize);
            String total = df.format(((int) (info.getFileLength() / 1024.0 / 1024.0)));
            if (current.equals(".00")) {
                current = "0";
            }
            if (current.equals(".00")) {
                current = "0";
            }
            current = current + "M/" + total + "M";
            speedText.setText(current);
            stateText.setText("已经暂停");
            titleText.setText(info.getFileName());
        }
    }

    /*下载回调*/
    private class DownloadCallBack extends RequestCallBack<File> {
        /** Redraws the row whose holder the adapter set as this callback's user tag. */
        @SuppressWarnings("unchecked")
        private void refreshListItem() {
            // The tag is set only by getView, so events for a download whose row was never drawn
            // change nothing on screen.
            if (userTag == null) {
                return;
            }
            DownloadItemHolder holder = ((WeakReference<DownloadItemHolder>) userTag).get();
            if (holder != null) {
                holder.refreshView();
            }
        }

        @Override
        public void onStart() {
            refreshListItem();
        }

        /**
         * The callback's byte counts are ignored; refreshView reads progress and length from the
         * holder's DownloadInfo.
         */
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            refreshListItem();
        }

        @Override
        public void onCancelled() {
            refreshListItem();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            refreshListItem();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            refreshListItem();
        }
    }

    /** The SD card is being removed: the downloads stop, so none writes to a card that is gone. */
    public class RemoveSDcardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only eject broadcasts stop the downloads; the filter registered in initResources
            // admits no other action.
            if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
                stopAll();
                // The list is redrawn through the handler so the rows show their paused state.
                refreshHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Shows a full-screen popup over rootLayout; pop_confirm_tv only dismisses it, while
     * pop_concel_tv dismisses it and deletes every selected download.
     */
    private void showDeleteDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_cacheactdelete, null);
        TextView confirmTv = (TextView) view.findViewById(R.id.pop_confirm_tv);
        TextView concelTv = (TextView) view.findViewById(R.id.pop_concel_tv);
        deletePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        deletePopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePopup.dismiss();
            }
        });
        concelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePopup.dismiss();
                // 删除选中的视频文件和数据库数据
                try {
                    // Each selected download is removed from the DAO first, then from the engine's
                    // typed list through the iterator, then from the engine; a DbException from
                    // the DAO leaves that download in place.
                    List<DownloadInfo> infoList = downloadManager.getDownloadsOfDefaultType();
                    Iterator<DownloadInfo> it = infoList.iterator();
                    while (it.hasNext()) {
                        DownloadInfo info = it.next();
                        if (info.getSelected() == 1) {
                            try {
                                // A non-numeric video id throws outside the inner catch and ends
                                // the loop in the outer catch, which only logs it.
                                videoDao.deleteVideo(Integer.valueOf(info.getVideoId()));
                                it.remove();
                                downloadManager.removeDownload(info);
                            } catch (DbException e) {
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("NewDownloadActivity", "delete video error:" + e.toString());
                }
                // The adapter gets the engine's new unfinished list, and when no typed download
                // remains the edit button and edit bar are hidden.
                adapter.setData(downloadManager.removeFinishedDownloads());
                if (downloadManager.getDownloadsOfDefaultType().size() == 0) {
                    barRightText.setVisibility(View.GONE);
                    editLayout.setVisibility(View.GONE);
                }
                Toast.makeText(NewDownloadActivity.this, "删除完毕", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * When the URL comes from a different node than the one the file was started on, any partial
     * file is deleted first, so the resumed download does not continue bytes fetched from the
     * other node. It then records the URL and node, logs an analytics event naming the node, and
     * resumes with a new DownloadCallBack.
     */
    private void downloadFromNode(String downloadUrl, DownloadInfo downloadInfo, int node) {
        if (downloadInfo.getCurrentNode() != node) {
            File f = new File(downloadInfo.getFileSavePath());
            long size = f.isFile() && f.exists() ? f.length() : 0;
            if (size > 0) {
                FileUtils.deleteFile(downloadInfo.getFileSavePath());
            }
        }
        retryCounts.remove(downloadInfo.getVideoId());
        downloadInfo.setDownloadUrl(downloadUrl);
        downloadInfo.setCurrentNode(node); // 标记当前节点
        Map<String, String> mapCount = new HashMap<String, String>();
        mapCount.put("videoId", String.valueOf(downloadInfo.getVideoId()));
        mapCount.put("skuId", String.valueOf(downloadInfo.getSkuId()));
        // The "res" value is one string for node 1 and another for any other node.
        mapCount.put("res", downloadInfo.getCurrentNode() == 1 ? "cc" : "letv");
        MobclickAgent.onEvent(this, "video_down_node", mapCount);
        try {
            downloadManager.resumeDownload(downloadInfo, new DownloadCallBack());
        } catch (Exception e) {
            Log.e("NewDownloadActivity", " getLeDownloadUrl:" + e.toString());
        }
        refreshHandler.sendEmptyMessage(0);
    }

    /**
     * 请求视频地址url，失败时切换另外一个节点重试
     */
    private void requestVideoUrl(final DownloadInfo info, final int courseId, final int videoId, final int node,
                                 final int resType) {
        // The request runs on an io thread, its result is delivered on the main thread, and it is
        // bound to the activity lifecycle through bindToLifecycle; the subscription is also stored
        // in RxBus under "newdownloadVideoUrl".
        Observable<BaseModle<List<VideoUrlBean>>> observable = ApiFactory.getVideoApi(getBaseContext()).getVideoUrl(courseId, videoId,
                node,
                resType, 2);
        Observer<BaseModle<List<VideoUrlBean>>> observer = new Observer<BaseModle<List<VideoUrlBean>>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                RxBus.getInstance().addSubscription("newdownloadVideoUrl", d);
            }

            @Override
            public void onNext(BaseModle<List<VideoUrlBean>> urlBeanBaseModle) {
                handleResult(urlBeanBaseModle);
            }

            @Override
            public void onError(Throwable e) {
                Log.e("newvideopath", e.toString());
                // The other node is asked only while the count is null or at most 1. After
                // reconnectNode sets 0, the first error raises it to 2 and asks the other node; a
                // second error sees 2 and stops.
                if (retryCounts.get(videoId) == null || (retryCounts.get(videoId) != null && retryCounts.get(videoId)
                        .intValue() <= 1)) {// 请求次数小于等于1次；
                    if (retryCounts.get(videoId) == null) {
                        retryCounts.put(videoId, 1);
                    } else {
                        retryCounts.put(videoId, retryCounts.get(videoId) + 1);
                    }
                    retryCounts.put(videoId, retryCounts.get(videoId) + 1);
                    // 切换另外一个节点
                    requestVideoUrl(info, courseId, videoId, node == 1 ? 2 : 1, resType);
                }
            }

            @Override
            public void onComplete() {

            }

            public void handleResult(BaseModle<List<VideoUrlBean>> result) {
                // State 0 with at least one URL downloads from the node that answered. An empty
                // list, -1 or 1 asks the other node once instead (node 1 becomes 2, anything else
                // becomes 1). Any other state does nothing.
                switch (result.getState()) {
                    case 0:
                        if (result.getResInfo() != null && result.getResInfo().size() > 0) {
                            Comparator<VideoUrlBean> comparator = new Comparator<VideoUrlBean>() {
                                @Override
                                public int compare(VideoUrlBean lhs, VideoUrlBean rhs) {
                                    int ret = 0;
                                    if (lhs.getVideoDefinition() < rhs.getVideoDefinition()) {
                                        ret = -1;
                                    } else if (lhs.getVideoDefinition() == rhs.getVideoDefinition()) {
                                        ret = 0;
                                    } else if (lhs.getVideoDefinition() > rhs.getVideoDefinition()) {
                                        ret = 1;

                                    }
                                    return ret;
                                }
                            };
                            // Sorts the URLs by definition in ascending order.
                            Collections.sort(result.getResInfo(), comparator);
                            // Takes the second entry when it exists and has a URL, else the first;
                            // for definitions [3, 1, 2] sorted to [1, 2, 3], the URL with
                            // definition 2 is used.
                            String downloadUrl = result.getResInfo().size() > 1 && result.getResInfo().get(1)
                                    != null &&
                                    !TextUtils.isEmpty(result.getResInfo().get(1).getVideoUrl()) ?
                                    result.getResInfo().get(1).getVideoUrl() : result.getResInfo().get(0)
                                    .getVideoUrl();
                            // A success clears the retry count and puts the download back to
                            // WAITING before it starts on the answering node.
                            retryCounts.remove(videoId);
                            info.setState(HttpHandler.State.WAITING);
                            downloadFromNode(downloadUrl, info, node);

                        } else {
                            // After reconnectNode's 0, the first empty answer makes this 1 and the
                            // other node is asked; an empty answer there makes it 2 and nothing
                            // more is requested.
                            retryCounts.put(videoId, retryCounts.get(videoId) + 1);
                            // 切换另外一个节点, once: a failure there too ends the requests
                            if (retryCounts.get(videoId) <= 1) {
                                requestVideoUrl(info, courseId, videoId, node == 1 ? 2 : 1, resType);
                            }
                        }
                        break;
                    case -1:
                    case 1:
                        retryCounts.put(videoId, retryCounts.get(videoId) + 1);
                        // 切换另外一个节点, once: a failure there too ends the requests
                        if (retryCounts.get(videoId) <= 1) {
                            requestVideoUrl(info, courseId, videoId, node == 1 ? 2 : 1, resType);
                        }
                        break;
                    default:
                        break;
                }
            }

        };
        // The subscription is made here; the results reach the observer above, which may call
        // requestVideoUrl again for the other node.
        observable.subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
