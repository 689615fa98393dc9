/*
 * Shows the cached courses as a list with an editable multi-selection and a banner for the active
 * download. Course and video rows come from the two DAOs, and the download queue comes from the
 * shared DownloadManager. loadCourseList rebuilds cacheItems and totalCacheCount, while
 * selectionMap keeps each course's checked state across reloads, keyed by diccode id or course id.
 * Item clicks and the select-all control keep the item flags, the map and allSelected in step, and
 * the delete popup then removes files, database rows and lecture notes for each checked course.
 * DownloadProgressUpdater draws the banner; it is driven by uiHandler and by
 * refreshDownloadStatus, which also reattaches callbacks on the running download's handler.
 */
package com.evdanix.video.cache;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.evdanix.video.R;
import com.evdanix.video.base.BaseActivity;
import com.evdanix.video.bean.DownLoadCourse;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.bean.LectureNotes;
import com.evdanix.video.config.AppConfig;
import com.evdanix.video.db.DownloadCourseDao;
import com.evdanix.video.db.VideoDownloadDao;
import com.evdanix.video.db.LectureDao;
import com.evdanix.video.download.DownloadInfo;
import com.evdanix.video.download.DownloadManager;
import com.evdanix.video.download.DownloadService;
import com.evdanix.video.download.NewDownloadActivity;
import com.evdanix.video.listener.DownloadTaskListener;
import com.evdanix.video.utils.CacheSizeUtils;
import com.evdanix.video.utils.NetStorageUtils;
import com.evdanix.video.utils.FileUtils;
import com.evdanix.video.utils.ImageLoader;
import com.evdanix.video.utils.ImageUrlUtils;
import com.evdanix.video.utils.ToastUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the BaseActivity init hooks and onClick. The adapter, the item class and the progress
 * updater are inner classes that read and write this activity's fields directly.
 */
public class NewCacheActivity extends BaseActivity{
    /*布局*/
    //头部标题
    private TextView barTitleView;
    //返回标题
    private TextView backTitleView;
    //右上角  编辑内容
    private TextView rightTextView;
    //右上角---箭头
    private ImageView rightIconView;
    //返回键区整个布局
    private LinearLayout backLayout;
    //全选和删除的布局
    private LinearLayout editLayout;
    /**
     * Banner for the active download. It is visible only while the download manager reports queued
     * tasks, and clicking it opens NewDownloadActivity.
     */
    public RelativeLayout downloadStopLayout;
    //全选的临时字符
    private TextView selectAllTextView;
    public TextView loadingNumView;
    private TextView deleteTextView;
    private ImageView selectAllIconView;
    private RelativeLayout selectAllLayout;
    private RelativeLayout deleteLayout;
    //没有任何课程的布局
    private LinearLayout noVideoCacheLayout;
    //缓存列表
    private ListView listView;
    /**
     * speedView, downloadTitleView, progressBar and loadingNumView make up the download banner
     * that DownloadProgressUpdater writes to.
     */
    public TextView speedView;
    public TextView downloadTitleView;
    private RelativeLayout rlAll;
    public ProgressBar progressBar;
    private TextView downloadedNumView;
    /*布局*/
    private Drawable defaultDrawable;
    /*数据*/
    //课程下载数据
    private List<DownLoadCourse> courseList;
    //所有的课程缓存数据
    private List<CacheCourseItem> cacheItems;
    //是否全选
    private boolean allSelected = false;
    /**
     * Shared download queue from DownloadService. Its task count decides both the banner and the
     * empty-state visibility.
     */
    private DownloadManager downloadService;
    //总缓存数量
    private int totalCacheCount = 0;
    private Context context;
    private DownloadCourseDao courseDb;
    private VideoDownloadDao videoDb;
    public boolean wifiOnly = false;
    /*数据*/
    /*适配器*/
    //HashMap<课程ID, Boolean>
    private HashMap<Integer, Boolean> selectionMap = new HashMap<>();
    private CacheAdapter cacheAdapter;
    /*适配器*/
    DownloadProgressUpdater progressUpdater = null;
    /**
     * Download shown in the banner. It is kept across refreshes, so it changes only when a LOADING
     * task is found or while it is still null.
     */
    private DownloadInfo currentDownload = null;
    private ImageView paddingLine;

    /**
     * Main-thread handler. Message 200 redraws the banner through progressUpdater, and the refresh
     * posted 1500 ms after a finished download also runs here.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    progressUpdater.refreshProgress();
                    break;
            }
        }
    };

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_newcache);
    }

    @Override
    public void initResources() {
        // Application context, used by the adapter, the folder size lookups and the lecture-note
        // queries.
        context = getApplicationContext();
        downloadService = DownloadService.getDownloadManager(context);
        wifiOnly = NetStorageUtils.isWifiOnly(context);
        // Loads the course list and the banner state. refreshDownloadStatus skips its view changes
        // while paddingLine has not been looked up yet.
        reloadData();
    }

    @Override
    public void initViews() {
        barTitleView = findViewById(R.id.bar_title);
        backTitleView = findViewById(R.id.back_title);
        rightTextView = findViewById(R.id.tv_bar_right);
        rightIconView = findViewById(R.id.iv_bar_right);
        backLayout = findViewById(R.id.action_bar_back);
        rlAll = findViewById(R.id.rl_all);
        editLayout = findViewById(R.id.edit_ll);
        selectAllTextView = findViewById(R.id.select_all);
        deleteTextView = findViewById(R.id.delete);
        selectAllIconView = findViewById(R.id.iv_allselected);
        selectAllLayout = findViewById(R.id.rl_select_all);
        deleteLayout = findViewById(R.id.rl_delete);
        listView = findViewById(R.id.lv_newcache);
        noVideoCacheLayout = findViewById(R.id.no_video_cache_ll);
        downloadTitleView = findViewById(R.id.tv_download_title);
        progressBar = findViewById(R.id.download_pro);
        speedView = findViewById(R.id.tv_download_speed);
        downloadStopLayout = findViewById(R.id.download_stop_rl_c);
        paddingLine = findViewById(R.id.iv_paddingline);
        loadingNumView = findViewById(R.id.download_loading_num);
        downloadedNumView = findViewById(R.id.tv_title_downloaded_num);
    }

    @Override
    public void initData() {
        defaultDrawable = getResources().getDrawable(R.drawable.ssx_video);
        barTitleView.setText("缓存管理");
        rightTextView.setText("编辑");
        rightIconView.setVisibility(View.INVISIBLE);
        backTitleView.setText("   ");
        // Runs the banner update again now that the views have been found.
        refreshDownloadStatus();
        cacheAdapter = new CacheAdapter(context);
        listView.setAdapter(cacheAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                //如果是编辑状态
                if (editLayout.getVisibility() == View.VISIBLE) {
                    //点击课程条目选中
                    if (cacheItems.get(position).isSelected()) {
                        cacheItems.get(position).setSelected(false);
                    } else {
                        cacheItems.get(position).setSelected(true);
                    }
                    //hashmap中选中
                    if(cacheItems.get(position).getCourse().getDiccodeId()>0){
                        //如果含有diccodeId
                        if (selectionMap.get(cacheItems.get(position).getCourse().getDiccodeId())) {
                            selectionMap.put(cacheItems.get(position).getCourse().getDiccodeId(), false);
                        } else {
                            selectionMap.put(cacheItems.get(position).getCourse().getDiccodeId(), true);
                        }
                    }else{
                        //如果没有diccodeId
                        if (selectionMap.get(cacheItems.get(position).getCourse().getCourseId())) {
                            selectionMap.put(cacheItems.get(position).getCourse().getCourseId(), false);
                        } else {
                            selectionMap.put(cacheItems.get(position).getCourse().getCourseId(), true);
                        }
                    }
                    //选中数减去未选中数
                    int positiveCount = 0;
                    for(Map.Entry<Integer, Boolean> stringBooleanEntry:selectionMap.entrySet()){
                        if(stringBooleanEntry.getValue()){
                            //正方向增加
                            positiveCount +=1;
                        }else{
                            //反方向增加
                            positiveCount -=1;
                        }
                    }
                    //是否全选
                    if((positiveCount > 0 && positiveCount == cacheAdapter.getCount()) || (positiveCount < 0 && Math.abs(positiveCount) == cacheAdapter.getCount())){
                        // Hitting the count from either side also forces every item flag and every
                        // map entry to the same value, so later toggles start from a consistent
                        // state.
                        if(positiveCount > 0){
                            //全选
                            selectAllTextView.setText("取消");
                            selectAllIconView.setImageResource(R.drawable.dquancuan_13x);
                            allSelected = true;
                            for (CacheCourseItem item : cacheItems) {
                                item.setSelected(true);
                            }
                            //所有的hashmap都置为true
                            for(Map.Entry<Integer, Boolean> stringBooleanEntry:selectionMap.entrySet()){
                                Integer key = stringBooleanEntry.getKey();
                                selectionMap.put(key,true);
                            }
                        }else{
                            //全不选
                            selectAllTextView.setText("全选");
                            selectAllIconView.setImageResource(R.drawable.dquancuan_23x);
                            allSelected = false;
                            for (CacheCourseItem item : cacheItems) {
                                item.setSelected(false);
                            }
                            //所有的hashmap都置为false
                            for(Map.Entry<Integer, Boolean> stringBooleanEntry:selectionMap.entrySet()){
                                Integer key = stringBooleanEntry.getKey();
                                selectionMap.put(key,false);
                            }
                        }
                    }else{
                        //未全选
                        selectAllTextView.setText("全选");
                        selectAllIconView.setImageResource(R.drawable.dquancuan_23x);
                        allSelected = false;
                    }
                    cacheAdapter.notifyDataSetChanged();
                } else {
                    // Outside edit mode a tap opens the course's cached videos, passing the
                    // diccode id, course id and sku id as extras.
                    Intent intent = new Intent(NewCacheActivity.this, NewHasCacheActivity.class);
                    intent.putExtra("diccodeId", cacheItems.get(position).getCourse().getDiccodeId());
                    intent.putExtra("courseId", cacheItems.get(position).getCourse().getCourseId());
                    intent.putExtra("skuId", cacheItems.get(position).getCourse().getSkuId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void afterInit() {
        // All of these clicks go through onClick, which dispatches on the view id.
        backLayout.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        downloadStopLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_back) {
            finish();
        } else if (v.getId() == R.id.download_stop_rl_c) {
            Intent intent = new Intent(NewCacheActivity.this, NewDownloadActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_bar_right) {
            // Toggles edit mode. Leaving it keeps the selections and only resets the labels, and
            // notifyDataSetChanged makes getView show or hide the per-row selection icons.
            if (editLayout.getVisibility() == View.VISIBLE) {
                editLayout.setVisibility(View.GONE);
                if (!allSelected) {
                    selectAllTextView.setText("全选");
                } else {
                    selectAllTextView.setText("取消");
                }
                rightTextView.setText("编辑");
            } else {
                editLayout.setVisibility(View.VISIBLE);
                rightTextView.setText("完成");
            }
            cacheAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.rl_select_all) {
            // Sets every item flag and every map entry to the opposite of allSelected. This
            // includes map entries for courses that are no longer listed.
            if (!allSelected) {
                selectAllTextView.setText("取消");
                selectAllIconView.setImageResource(R.drawable.dquancuan_13x);
                allSelected = true;
                for (CacheCourseItem item : cacheItems) {
                    item.setSelected(true);
                }
                //所有的hashmap都置为true
                for(Map.Entry<Integer, Boolean> stringBooleanEntry:selectionMap.entrySet()){
                    Integer id = stringBooleanEntry.getKey();
                    selectionMap.put(id,true);
                }
            } else {
                selectAllTextView.setText("全选");
                selectAllIconView.setImageResource(R.drawable.dquancuan_23x);
                allSelected = false;
                for (CacheCourseItem item : cacheItems) {
                    item.setSelected(false);
                }
                //所有的hashmap都置为false
                for(Map.Entry<Integer, Boolean> stringBooleanEntry:selectionMap.entrySet()){
                    Integer id = stringBooleanEntry.getKey();
                    selectionMap.put(id,false);
                }
            }
            cacheAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.rl_delete) {
            // Only checks whether any map entry is true. The popup's handler decides which courses
            // are actually removed.
            int selectCount = 0;
            //遍历有没有被选中的项
            for(Map.Entry<Integer, Boolean> stringBooleanEntry:selectionMap.entrySet()){
                if(stringBooleanEntry.getValue()){
                    selectCount = 1;
                    break;
                }
            }
            if(selectCount != 0){
                showDeleteDialog();
            }else{
                ToastUtils.showToast(NewCacheActivity.this, "没有数据可以删除", 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back, so changes made while it was hidden show up in
        // the list and the counts.
        reloadData();
        if (cacheItems.size() > 0) {
            rightTextView.setVisibility(View.VISIBLE);
            noVideoCacheLayout.setVisibility(View.GONE);
        } else {
            rightTextView.setVisibility(View.GONE);
            // With no cached courses, the empty-state layout still stays hidden while downloads
            // are queued, because the banner is showing instead.
            if (downloadService.getDownloadCount() > 0) {
                noVideoCacheLayout.setVisibility(View.GONE);
            } else {
                noVideoCacheLayout.setVisibility(View.VISIBLE);
            }
        }
        // Starts the file-state sync in the background and resets the manager's task listener.
        checkCacheFiles();
    }

    private void reloadData() {
        // New DAO instances are created on every reload.
        courseDb = new DownloadCourseDao(this);
        videoDb = new VideoDownloadDao(this);
        // Replacing the list is fine for the adapter because it reads the cacheItems field on
        // every call instead of holding its own reference.
        cacheItems = new ArrayList<>();
        loadCourseList();
        if (cacheAdapter != null) {
            cacheAdapter.notifyDataSetChanged();
        }

        refreshDownloadStatus();
    }

    /**
     * 正在缓存刷新
     */
    private void refreshDownloadStatus() {
        // A non-null paddingLine serves as the sign that views have been found. The count label at
        // the end has its own null check.
        if (downloadService.getDownloadCount() > 0 && paddingLine != null) {
            downloadStopLayout.setVisibility(View.VISIBLE);
            paddingLine.setVisibility(View.VISIBLE);
            List<DownloadInfo> list = downloadService.getDownloadsOfDefaultType();
            // If several tasks are LOADING, the last one in the list wins. If none is loading and
            // nothing was shown before, the first queued task is used.
            for (DownloadInfo downLoadVideo : list) {
                if (downLoadVideo.getState() == HttpHandler.State.LOADING) {
                    currentDownload = downLoadVideo;
                }
            }
            if (currentDownload == null) {
                currentDownload = downloadService.getDownloadInfo(0);
            }

            // The first time, the updater also runs updateState, which can reload the list on
            // SUCCESS. Later calls just swap the DownloadInfo and post message 200 for a redraw.
            if (progressUpdater == null) {
                progressUpdater = new DownloadProgressUpdater(currentDownload);
                progressUpdater.updateState();
            } else {
                if (currentDownload != null) {
                    progressUpdater.setDownloadInfo(currentDownload);
                    uiHandler.sendEmptyMessage(200);
                }
            }

            // Installs this screen's callback on the running handler's callback and tags it with a
            // weak reference to the updater. The download layer can then reach the updater without
            // keeping it from being collected.
            if (currentDownload != null) {
                HttpHandler<File> downloadHandler = currentDownload.getHandler();
                if (downloadHandler != null) {
                    RequestCallBack callBack = downloadHandler.getRequestCallBack();
                    if (callBack instanceof DownloadManager.DownloadCallback) {
                        ((DownloadManager.DownloadCallback) callBack).setCallback(new DownloadCallBack());
                    }
                    //记录
                    callBack.setUserTag(new WeakReference<DownloadProgressUpdater>(progressUpdater));
                }
            }
        } else {
            if (paddingLine != null) {
                downloadStopLayout.setVisibility(View.GONE);
                paddingLine.setVisibility(View.GONE);
            }

        }
        if (downloadedNumView != null) {
            downloadedNumView.setText("已缓存（" + totalCacheCount + "）");
        }
    }

    /**
     * 加载课程列表
     */
    private void loadCourseList() {
        // For each stored course, counts videos with the diccode-and-course query when a diccode
        // id exists, or else the course-only query, passing 0 as the state argument. Courses with
        // no counted videos are left out of the list but still add 0 to totalCacheCount.
        cacheItems.clear();
        courseList = courseDb.getAllCourses();
        totalCacheCount = 0;
        if (courseList != null && courseList.size() > 0) {
            Log.e("NewCacheActivity", " getDownloadData courseList size:" + courseList.size());
            for (DownLoadCourse downLoadCourse : courseList) {
                int num = 0;
                double totalSize = 0.0;
                if (downLoadCourse.getDiccodeId() > 0) {
                    num = videoDb.countByDiccodeAndCourse(downLoadCourse.getDiccodeId(), downLoadCourse.getCourseId(), 0);
                } else {
                    num = videoDb.countByCourse(downLoadCourse.getCourseId(), 0);
                }
                // The listed size is the diccode total from the video table (only when a diccode
                // id exists) plus the on-disk size of the folder named after the course id.
                if (num > 0) {
                    if (downLoadCourse.getDiccodeId() > 0) {
                        totalSize = videoDb.getSizeByDiccode(downLoadCourse.getDiccodeId(), 0);
                    }
                    totalSize += CacheSizeUtils.getDirSize(context, String.valueOf(downLoadCourse.getCourseId()));
                    // Every item built here has type 1 and no DownloadInfo.
                    cacheItems.add(new CacheCourseItem(downLoadCourse, null, false, 1, num, totalSize));
                    if(downLoadCourse.getDiccodeId()>0){
                        // Existing selection values are written back unchanged and new keys start
                        // as false, so checks survive a reload.
                        if(selectionMap.get(downLoadCourse.getDiccodeId()) != null){
                            selectionMap.put(downLoadCourse.getDiccodeId(),selectionMap.get(downLoadCourse.getDiccodeId()));
                        }else{
                            selectionMap.put(downLoadCourse.getDiccodeId(),false);
                        }
                    }
                    if(selectionMap.get(downLoadCourse.getCourseId()) != null){
                        selectionMap.put(downLoadCourse.getCourseId(),selectionMap.get(downLoadCourse.getCourseId()));
                    }else{
                        selectionMap.put(downLoadCourse.getCourseId(),false);
                    }
                }
                totalCacheCount += num;
            }
        }
    }

    /**
     * 格式化大小
     */
    private String formatSize(double size) {
        // Treats the input as megabytes; above 1024 it is divided by 1024 and shown as GB.
        // Example: 2048 gives 2.00GB, 512.5 gives 512.50MB, and exactly 1024 stays 1024.00MB.
        if (size == 0) {
            return "0MB";
        } else if (size > 1024) {
            return new DecimalFormat("0.00").format((double) size / 1024) + "GB";

        } else {
            return new DecimalFormat("0.00").format(size) + "MB";
        }
    }

    /**
     * Removes each video file and its row (by duia id), then the course rows for the diccode id,
     * then lecture-note files and rows found by the same id. Notes with an empty save path are
     * left in the database.
     */
    private void deleteCacheByDicId(int diccodeId) {
        List<DownLoadVideo> videos = videoDb.findByDicCode(diccodeId);
        for (DownLoadVideo downLoadVideo : videos) {
            String videoFilePath = downLoadVideo.getFilePath();
            Log.e("NewCacheActivity", " deleteFileAndDBbyDicId videoFilePath:" + videoFilePath + " videoId:" + downLoadVideo.getId());
            FileUtils.deleteFile(videoFilePath);
            videoDb.deleteVideo(downLoadVideo.getDuiaId());
        }
        courseDb.deleteByDiccodeId(diccodeId);
        List<LectureNotes> lectureList = LectureDao.getInstance().getLectureNotesList(context, diccodeId);
        for (LectureNotes lectureNotes : lectureList) {
            String lectureFilePath = lectureNotes.getSavePath();
            if (!TextUtils.isEmpty(lectureFilePath)) {
                FileUtils.deleteFile(lectureFilePath);

                Log.e("NewCacheActivity", " deleteFileAndDBbyDicId lectureFilePath:" + lectureFilePath + " 讲义id:" + lectureNotes.getId());
                LectureDao.getInstance().deleteLectureNotes(context, lectureNotes);
            }
        }

    }

    /**
     * Same sequence as deleteCacheByDicId, but videos, course rows and lecture notes are looked up
     * by course id.
     */
    private void deleteCacheByCourseId(int courseId) {
        List<DownLoadVideo> videos = videoDb.findByCourseId(courseId);
        for (DownLoadVideo downLoadVideo : videos) {
            String videoFilePath = downLoadVideo.getFilePath();
            FileUtils.deleteFile(videoFilePath);

            Log.e("NewCacheActivity", " deleteFileAndDBbyCourseId videoFilePath:" + videoFilePath + " videoId:" + downLoadVideo.getId());
            videoDb.deleteVideo(downLoadVideo.getDuiaId());
        }
        courseDb.deleteByCourseId(courseId);

        List<LectureNotes> lectureList = LectureDao.getInstance().getLectureNotesList(context, courseId);
        for (LectureNotes lectureNotes : lectureList) {
            String lectureFilePath = lectureNotes.getSavePath();
            if (!TextUtils.isEmpty(lectureFilePath)) {
                FileUtils.deleteFile(lectureFilePath);
                Log.e("NewCacheActivity", " deleteFileAndDBbyCourseId lectureFilePath:" + lectureFilePath + " 讲义id:" + lectureNotes.getId());
                LectureDao.getInstance().deleteLectureNotes(context, lectureNotes);
            }
        }
    }

    private PopupWindow deletePopup = null;

    /**
     * Builds a new full-screen PopupWindow on each call, anchored at the top-left of rl_all. The
     * deletePopup field lets the click handlers dismiss it.
     */
    private void showDeleteDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_cacheactdelete, null);
        TextView confirmView = contentView.findViewById(R.id.pop_confirm_tv);
        TextView cancelView = contentView.findViewById(R.id.pop_concel_tv);
        deletePopup = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        deletePopup.showAtLocation((View) findViewById(R.id.rl_all), 0, 0, 0);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This view only closes the popup.
                deletePopup.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the popup, then deletes each listed course whose key is true in
                // selectionMap. A positive diccode id picks the diccode path; otherwise the course
                // id path is used.
                deletePopup.dismiss();
                for (CacheCourseItem courseItem : cacheItems) {
                    if (courseItem.getCourse() != null) {
                        if (courseItem.getCourse().getDiccodeId() > 0) {
                            if(selectionMap.get(courseItem.getCourse().getDiccodeId())){
                                deleteCacheByDicId(courseItem.getCourse().getDiccodeId());
                            }
                        } else {
                            if(selectionMap.get(courseItem.getCourse().getCourseId())){
                                deleteCacheByCourseId(courseItem.getCourse().getCourseId());
                            }
                        }
                    } else {
                        // An item without a course is tied to the -1 key and clears the whole
                        // download queue. Index 0 is used each time because each removal shifts
                        // the remaining tasks down, and the loop count is read once beforehand.
                        if(selectionMap.get(-1)){
                            int downloadNum = downloadService.getDownloadCount();
                            for (int i = 0; i < downloadNum; i++) {
                                try {
                                    videoDb.deleteVideo(Integer.valueOf(downloadService.getDownloadInfo(0).getVideoId()));
                                    downloadService.removeDownload(0);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }
                // Rebuilds the list and the count after deleting. The empty state here also takes
                // queued downloads into account.
                loadCourseList();
                cacheAdapter.notifyDataSetChanged();
                if (downloadedNumView != null) {
                    downloadedNumView.setText("已缓存（" + totalCacheCount + "）");
                }

                if (cacheItems.size() > 0 || downloadService.getDownloadCount() > 0) {
                    rightTextView.setVisibility(View.VISIBLE);
                    noVideoCacheLayout.setVisibility(View.GONE);
                } else {
                    rightTextView.setVisibility(View.GONE);
                    noVideoCacheLayout.setVisibility(View.VISIBLE);
                }

                ToastUtils.showToast(NewCacheActivity.this, "删除完毕", 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the placeholder drawable reference before the activity is torn down.
        defaultDrawable = null;
        super.onDestroy();
    }

    /**
     * 按文件是否存在同步下载状态
     */
    private void checkCacheFiles() {
        // Runs on a separate thread. For each video row, a missing file with state "true" is set
        // to "1", and an existing file with state "1" is set back to "true".
        Thread saveReadTread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<DownLoadVideo> videos = videoDb.getAllVideos();
                for (DownLoadVideo downLoadVideo : videos) {
                    String filePath = downLoadVideo.getFilePath();
                    File videoFile = new File(filePath);
                    if (!videoFile.exists() && downLoadVideo.getDownloadState().equals("true")) {
                        videoDb.updateDownloadState(downLoadVideo.getDuiaId(), "1");
                    }
                    if (videoFile.exists() && downLoadVideo.getDownloadState().equals("1")) {
                        videoDb.updateDownloadState(downLoadVideo.getDuiaId(), "true");
                    }
                }
            }
        });
        saveReadTread.start();

        // Replaces the manager's task listener with one whose callbacks do nothing.
        downloadService.setTaskListener(new DownloadTaskListener() {

            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancle() {

            }
        });

    }

    /**
     * 条目定义
     */
    public class CacheCourseItem {
        //课程信息
        private DownLoadCourse course;

        /**
         * Always null for items built by loadCourseList.
         */
        private DownloadInfo downloadInfo;

        private boolean selected = false;
        //缓存数
        private int chapterCount;
        //总大小
        private double totalSize;
        /**
         * View type reported to the adapter. It must stay 0 or 1 because getViewTypeCount returns
         * 2, and loadCourseList always uses 1.
         */
        private int type;

        public CacheCourseItem(DownLoadCourse course, DownloadInfo downloadInfo, boolean selected, int type, int chapterCount, double totalSize) {
            this.course = course;
            this.downloadInfo = downloadInfo;
            this.selected = selected;
            this.type = type;
            this.chapterCount = chapterCount;
            this.totalSize = totalSize;
        }

        public DownLoadCourse getCourse() {
            return course;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getType() {
            return type;
        }

        public int getChapterCount() {
            return chapterCount;
        }

        public double getTotalSize() {
            return totalSize;
        }
    }

    /*适配器*/
    public class ViewHolder {
        /**
         * Row views cached in the row's tag, so recycled rows skip findViewById.
         */
        public ImageView selectIcon;
        public SimpleDraweeView coverImage;
        public TextView titleView;
        public TextView countView;
        public TextView sizeView;
        public RelativeLayout stopLayout;
    }

    /**
     * Holds no data of its own. It reads cacheItems, selectionMap, editLayout and allSelected
     * straight from the activity.
     */
    private class CacheAdapter extends BaseAdapter{

        /**
         * Context
         */
        private final Context context;

        private final LayoutInflater inflater;


        private CacheAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // Each call also updates the edit bar. With no items, select-all and delete stop
            // taking clicks and the icon shows the unselected image; otherwise the icon follows
            // allSelected.
            if (cacheItems.size() == 0) {
                //no data
                selectAllLayout.setClickable(false);
                deleteLayout.setClickable(false);
                selectAllIconView.setImageResource(R.drawable.dquancuan_23x);
            } else {
                selectAllLayout.setClickable(true);
                deleteLayout.setClickable(true);
                if (allSelected) {
                    selectAllIconView.setImageResource(R.drawable.dquancuan_13x);
                } else {
                    selectAllIconView.setImageResource(R.drawable.dquancuan_23x);
                }
            }
            return cacheItems.size();
        }

        @Override
        public Object getItem(int position) {
            return cacheItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as item ids, so ids change when the list is rebuilt.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return cacheItems.get(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            // Must be greater than every value getItemViewType returns.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated without a parent, so the item layout's root layout parameters are not
                // applied from a parent.
                convertView = inflater.inflate(R.layout.item_cachelv, null);
                holder = new ViewHolder();
                holder.selectIcon = convertView.findViewById(R.id.iv_cahcelv_itemSelect);
                holder.titleView = convertView.findViewById(R.id.tv_cachelv_title);
                holder.sizeView = convertView.findViewById(R.id.tv_cachelv_size);
                holder.countView = convertView.findViewById(R.id.tv_cachelv_number);
                holder.stopLayout = convertView.findViewById(R.id.download_stop_rl);
                holder.coverImage = convertView.findViewById(R.id.iv_cahcelv_itemImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The selection icon is shown only in edit mode, with its state read from the same key
            // rule used by the click handler.
            if (editLayout.getVisibility() == View.VISIBLE) {
                if (cacheItems.get(position).getCourse().getDiccodeId() > 0) {
                    if (selectionMap.get(cacheItems.get(position).getCourse().getDiccodeId())) {
                        holder.selectIcon.setImageResource(R.drawable.kchc_1_3x);
                    } else {
                        holder.selectIcon.setImageResource(R.drawable.kchc_2_3x);
                    }
                } else {
                    if (selectionMap.get(cacheItems.get(position).getCourse().getCourseId())) {
                        holder.selectIcon.setImageResource(R.drawable.kchc_1_3x);
                    } else {
                        holder.selectIcon.setImageResource(R.drawable.kchc_2_3x);
                    }
                }
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }
            // The row title is the diccode name; the count and size come from loadCourseList.
            holder.titleView.setText(cacheItems.get(position).getCourse().getDiccodeName());
            holder.countView.setText("已缓存" + cacheItems.get(position).getChapterCount() + "节");
            String formatSize = formatSize(cacheItems.get(position).getTotalSize());
            holder.sizeView.setText(formatSize);
            String picPath = "";
            // When environment is 1, the picture path gets a leading slash if it lacks one and is
            // prefixed with a fixed image host before buildUrl. Other environments pass the raw
            // path straight to buildUrl.
            if (AppConfig.environment == 1) {
                picPath = cacheItems.get(position).getCourse().getPicpath();
                if (!TextUtils.isEmpty(picPath)) {
                    String host = "";
                    if (!picPath.startsWith("/")) {
                        picPath = "/" + picPath;
                    }
                    host = "http://images.example" + picPath;
                    picPath = ImageUrlUtils.buildUrl(host);
                }
            } else {
                picPath = ImageUrlUtils.buildUrl(cacheItems.get(position).getCourse().getPicpath());
            }
            // Rows without a picture path show defaultDrawable directly. Otherwise the image is
            // loaded with center crop, and defaultDrawable is also passed to ImageLoader.
            if (!TextUtils.isEmpty(picPath)) {
                Uri uri = Uri.parse(picPath);
                ImageLoader.loadImage(
                        NewCacheActivity.this, holder.coverImage, uri, holder.coverImage.getWidth(), holder.coverImage.getHeight(),
                        null, defaultDrawable, false, 0, 0, 0, ScalingUtils.ScaleType.CENTER_CROP, null
                );
            }else{
                holder.coverImage.setImageDrawable(defaultDrawable);
            }
            return convertView;
        }
    }
    /*适配器*/

    /**
     * 下载回调
     */
    private class DownloadCallBack extends RequestCallBack<File> {

        /**
         * Both callbacks are empty. refreshDownloadStatus installs an instance on the running
         * download's callback.
         */
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
        }

        @Override
        public void onFailure(HttpException error, String msg) {
        }
    }

    /**
     * Draws one DownloadInfo into the banner views. refreshDownloadStatus swaps in new info, and
     * uiHandler triggers redraws.
     */
    public class DownloadProgressUpdater {
        private DownloadInfo downloadInfo;

        public DownloadProgressUpdater(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        public void setDownloadInfo(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        public void refreshProgress() {
            // The title and the running-or-paused label are set first, with the label showing the
            // total queued count.
            downloadTitleView.setText(downloadInfo.getFileName());
            if (downloadInfo.getState() == HttpHandler.State.LOADING) {
                loadingNumView.setText("正在缓存（" + downloadService.getDownloadCount() + "）");
            } else {
                loadingNumView.setText("已经暂停（" + downloadService.getDownloadCount() + "）");
            }
            // With a known length, progress is an integer percentage: 5242880 of 20971520 bytes
            // gives 25. The label shows the current size in MB with two decimals over the total
            // truncated to whole MB, for example 5.00M/20.00M.
            if (downloadInfo.getFileLength() > 0) {
                speedView.setVisibility(View.VISIBLE);
                int progress = (int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength());
                progressBar.setProgress(progress);
                double fileSizeCurrent = (double) downloadInfo.getProgress() / 1024 / 1024;
                int fileSizeTotal = (int) (downloadInfo.getFileLength() / 1024 / 1024);
                String biziKeyMb = new DecimalFormat("0.00").format(fileSizeCurrent);
                String zongMb = new DecimalFormat("0.00").format(fileSizeTotal);
                biziKeyMb = biziKeyMb.equals(".00") ? "0" : biziKeyMb;
                String temp = biziKeyMb + "M/" + zongMb + "M";
                speedView.setText(temp);
            } else {
                // With no known length, the speed label is hidden and the bar is reset to 0.
                speedView.setVisibility(View.GONE);
                progressBar.setProgress(0);
                showFileName();
            }

        }

        /**
         * Redraws first, then adjusts the views for the current state.
         */
        public void updateState() {
            refreshProgress();
            HttpHandler.State state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                    break;
                case STARTED:
                    speedView.setVisibility(View.VISIBLE);
                    break;
                case LOADING:
                    speedView.setVisibility(View.VISIBLE);
                    break;
                case CANCELLED:
                    showFileName();
                    break;
                // Marks the info as successful, rebuilds the course list and the empty state, then
                // calls refreshDownloadStatus again after 1500 ms so the banner moves on to the
                // next loading task.
                case SUCCESS:
                    loadingNumView.setText("正在下载（" + downloadService.getDownloadCount() + "）");
                    downloadInfo.setState(HttpHandler.State.SUCCESS);

                    loadCourseList();
                    cacheAdapter.notifyDataSetChanged();
                    if (cacheItems.size() > 0) {
                        rightTextView.setVisibility(View.VISIBLE);
                        noVideoCacheLayout.setVisibility(View.GONE);
                    } else {
                        rightTextView.setVisibility(View.GONE);
                        if (downloadService.getDownloadCount() > 0) {
                            noVideoCacheLayout.setVisibility(View.GONE);
                        } else {
                            noVideoCacheLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshDownloadStatus();
                        }
                    }, 1500);
                    break;
                case FAILURE:
                    showFileName();
                    break;
                default:
                    showFileName();
                    break;
            }
        }
        /**
         * Shows only the file name in the banner title, leaving the other views as they are.
         */
        private void showFileName() {
            downloadTitleView.setText(downloadInfo.getFileName());
        }
    }
}
