/*
 * Shows the videos already downloaded for one course, or for one diccode when diccodeId is above
 * 0, in a list where a left swipe deletes a row; rows can be grouped under chapter headers. The
 * intent extras and online params are read in initParams, which must run before initListeners
 * because initListeners needs cacheDb and userVideoInfo. initListeners then either builds the rows
 * from the local download database right away, or first fetches the course from the server through
 * loadVideos when that scope has not been synced yet. Every path ends by creating the download
 * popup and the adapter. The shared items list is rebuilt by refreshItems and read by the adapter
 * and every click handler. Edit mode is signalled only by editLayout being visible. onResume hooks
 * the download callbacks, so a finished download rebuilds the list, and it also redraws the
 * storage footer.
 */
package com.evdanix.video.cache;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.evdanix.onlineconfig.manager.OnlineParamManager;
import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.api.ApiFactory;
import com.evdanix.video.base.BaseFragment;
import com.evdanix.onlineconfig.retrofit.BaseModle;
import com.evdanix.video.bean.DownLoadCourse;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.bean.LectureNotes;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.listener.DownloadTaskListener;
import com.evdanix.video.config.AppConfig;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.db.DownloadCourseDao;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.db.LectureDbManager;
import com.evdanix.video.db.LectureNotesDb;
import com.evdanix.video.db.LectureDbManager;
import com.evdanix.video.db.VideoDownloadDao;
import com.evdanix.video.download.DownloadInfo;
import com.evdanix.video.download.DownloadManager;
import com.evdanix.video.download.DownloadService;
import com.evdanix.video.utils.AddVideoChecker;
import com.evdanix.video.utils.CacheSizeUtils;
import com.evdanix.video.utils.FileUtils;
import com.evdanix.video.utils.NetStorageUtils;
import com.evdanix.video.utils.NetworkUtils;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.utils.PrefUtils;
import com.evdanix.video.utils.ToastUtils;
import com.evdanix.video.videoplay.TimeFormatter;
import com.evdanix.video.view.PlayPopupWindow;
import com.tencent.mars.xlog.Log;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NewHasCacheFragment extends BaseFragment {
    /**
     * Holds one record per downloaded course or diccode: whether its chapter data has been synced,
     * and its stored cover picture path.
     */
    private DownloadCourseDao cacheDb;
    private PopupWindow deletePopup;
    public PopupWindow pathPopup = null;
    private TextView cacheSizeText;
    private TextView selectAllView;
    public VideoDownloadDao videoDb;
    public LectureCache lectureCache;
    private SwipeMenuListView listView;
    //已缓存列表
    private List<DownLoadVideo> downloadedVideos;
    /**
     * Flat row list backing the adapter. Type 0 is a video row and type 1 is a chapter header. A
     * header row holds the first video of its chapter so the chapter number and name can be read
     * from it.
     */
    private List<ItemData> items;
    /**
     * Comes from the intent extra and is -1 when absent. A value above 0 makes every query use
     * diccode scope; anything else falls back to courseId scope.
     */
    public int diccodeId;
    public int popupType;
    public int courseId;
    private CacheAdapter adapter;
    private PlayPopupWindow cachePopup;
    private RelativeLayout topLine;
    private LinearLayout editLayout;
    private TextView deleteView;
    /**
     * Tracks whether the select-all control currently reads as cancel; it is kept in step with
     * that label text at each place it changes.
     */
    private boolean allSelected = false;
    public int selectedCount = 0;
    public String savePath = null;
    public boolean sdCardAvailable = false;
    public String courseTitle = "";
    public String coverUrl = "";

    private RelativeLayout addVideoLayout;
    private RelativeLayout allLayout;
    private ProgressBar footProgress;
    private UserVideoInfo userVideoInfo;
    //下载模式，来自在线参数 datares
    private int dataResMode=0;
    private DownloadManager downloadManager;
    private Context context;
    /**
     * Share interval in milliseconds. It is static, so the last value set by initParams is seen by
     * every instance; it is 0 when the online param is missing or empty.
     */
    public static long shareInterval = 0;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_newhascache;
    }

    /**
     * Reacts only to message code 2184 by showing a toast; any other code is ignored.
     */
    private Handler handler = new Handler()

    {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2184://未安装或是微信版本过低提示
                    ToastUtils.showToast(getActivity(), "目前您的微信版本过低或未安装微信，需要安装微信才能使用", 0);
                    break;
            }
        }
    };


    /**
     * Reads the online params and the intent ids, stores the ids back into the saved
     * UserVideoInfo, and opens the database helpers. It needs getActivity() to be non-null.
     */
    @Override
    public void initParams() {
        context = getActivity();
        sdCardAvailable = NetStorageUtils.hasExternalSdCard(context);
        downloadManager = DownloadService.getDownloadManager(context);
        // The param is a whole number. When AppConfig.shareIntervalUnit is 1 it counts hours,
        // otherwise minutes. For example "2" gives 2*60*60*1000 = 7,200,000 ms with unit 1, and
        // 120,000 ms otherwise.
        String interval = OnlineParamManager.getInstance().getParam(context, "Share_Interval");
        if (interval != null && !"".equals(interval)) {
            if(AppConfig.shareIntervalUnit == 1)
                shareInterval = Long.parseLong(interval) * 60 * 60 * 1000L;
            else shareInterval = Long.parseLong(interval) * 60 * 1000L;
        } else {
            shareInterval = 0;
        }
        //读取下载模式
        String res = OnlineParamManager.getInstance().getParam(context, "datares");
        // Download mode: null, empty or "0" gives 0, and any other string gives 1. The value is
        // later passed to continueDownload in onResume.
        if (res == null || res.isEmpty())dataResMode=0;
        else if (res.equals("0"))dataResMode=0;
        else dataResMode=1;


        cacheDb = new DownloadCourseDao(context);
        // Both extras default to -1. With diccodeId at -1, the courseId scope is used throughout.
        diccodeId = getActivity().getIntent().getIntExtra("diccodeId", -1);
        courseId = getActivity().getIntent().getIntExtra("courseId", -1);
        // Reuses the saved user info, or starts an empty one, then saves it back with the current
        // course and diccode ids so other screens read the same ids.
        userVideoInfo = LectureDbManager.getInstance().getUserVideoInfo(context);
        if(userVideoInfo == null)
            userVideoInfo = new UserVideoInfo();
        userVideoInfo.setCourseId(courseId);
        userVideoInfo.setDicCodeId(diccodeId);
        LectureDbManager.getInstance().saveUserVideoInfo(userVideoInfo,context);

        // lectureCache is assigned inside initDb, so this call must come before getCourse on the
        // next line.
        initDb();
        Video.Course courseInfo = lectureCache.getCourse(context, diccodeId, courseId);
        if (courseInfo != null)
            courseTitle = courseInfo.getTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Binds the views and gives every list row one swipe action, which becomes menu index 0 in the
     * swipe click handler. Rows open only by a left swipe.
     */
    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {

        this.editLayout = (LinearLayout) rootView.findViewById(R.id.edit_ll);
        this.selectAllView = (TextView) rootView.findViewById(R.id.select_all);
        this.deleteView = (TextView) rootView.findViewById(R.id.delete);
        this.topLine = (RelativeLayout) rootView.findViewById(R.id.linetop);
        this.listView = (SwipeMenuListView) rootView.findViewById(R.id.lv_newcache);
        this.cacheSizeText = (TextView) rootView.findViewById(R.id.cache_size_text);
        this.footProgress = (ProgressBar) rootView.findViewById(R.id.foot_progress);
        addVideoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_addnewvideo);
        this.allLayout = (RelativeLayout) rootView.findViewById(R.id.rl_all);

        //设置列表侧滑菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Red delete button, 70dp wide, converted to pixels for the current screen
                // density.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 58,0x3A)));
                deleteItem.setWidth(NetworkUtils2.dip2px(context, 70));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(15);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        listView.setMenuCreator(creator);
    }

    /**
     * Creates the items list, picks how the first load is done, and wires the swipe and tap
     * handlers. It needs initParams and initViews to have run, because it uses cacheDb, listView
     * and the ids.
     */
    @Override
    public void initListeners() {
        items = new ArrayList<>();

        // If the current scope (diccode when above 0, else course) is already synced, rows come
        // straight from the database. Otherwise loadVideos fetches the course first and creates
        // the adapter in its callbacks, so until then listView has no adapter and cachePopup is
        // null.
        if (diccodeId > 0) {
            if (cacheDb.isDiccodeSynced(diccodeId)) {
                refreshItems();
                cachePopup = new PlayPopupWindow(getActivity(), popupClickListener, "NewHasCache",
                        allLayout, popupType, courseId, diccodeId);
                adapter = new CacheAdapter(context);
                listView.setAdapter(adapter);
            } else {
                loadVideos();
            }
        } else {
            if (cacheDb.isCourseSynced(courseId)) {
                refreshItems();
                cachePopup = new PlayPopupWindow(getActivity(), popupClickListener, "NewHasCache",
                        allLayout, popupType, courseId, diccodeId);
                adapter = new CacheAdapter(context);
                listView.setAdapter(adapter);
            } else {
                loadVideos();
            }
        }
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Header rows (type 0 is video, type 1 is header) ignore the swipe menu; only
                // index 0 exists, which is the delete button built in initViews.
                if (items.get(position).getType() == 0) {
                    switch (index) {
                        case 0:
                            Log.e("NewHasCacheActivity","onMenuitemClick position : " +position + " index:" + index+" duiaId:"+items.get(position).getVideo().getDuiaId()+"path："+videoDb.getFilePath(items.get(position).getVideo().getDuiaId()));
                            deleteVideo(items.get(position).getVideo().getDuiaId(), diccodeId);
                            // Rows are rebuilt rather than removed one by one, so a chapter header
                            // whose last video was deleted disappears too.
                            refreshItems();
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode, a tap on a video row toggles its selection; header taps do
                // nothing.
                if ((editLayout.getVisibility() == View.VISIBLE) && (items.get(position).getType() == 0)) {
                    if (items.get(position).isSelected()) {
                        items.get(position).setSelected(false);
                    } else {
                        items.get(position).setSelected(true);
                    }
                    // Each selected video row adds 1 and each unselected one subtracts 1, so the
                    // sum equals +N only when all N videos are selected and -N only when none are.
                    // For example, with 3 videos and 2 selected the sum is 1, so the label stays
                    // on select-all. Each video gives exactly one type 0 row, so N matches
                    // downloadedVideos.size().
                    int selected = 0;
                    for (ItemData item : items) {
                        if (item.getType() == 0) {//识别类型
                            if (item.isSelected()) selected++;
                            else selected--;
                        }
                    }


                    // If every video is selected, the header rows are marked too and the label
                    // flips to cancel. If none are selected, everything is cleared. Any mix resets
                    // the label to select-all.
                    if (
                            (selected > 0 && selected == downloadedVideos.size()) ||
                                    (selected < 0 && Math.abs(selected) == downloadedVideos.size())) {
                        if (selected > 0) {
                            selectAllView.setText("取消");
                            allSelected = true;
                            for (ItemData item : items) {
                                item.setSelected(true);
                            }
                        } else {
                            selectAllView.setText("全选");
                            allSelected = false;
                            for (ItemData item : items) {
                                item.setSelected(false);
                            }
                        }
                    } else {
                        selectAllView.setText("全选");
                        allSelected = false;
                    }
                    adapter.notifyDataSetChanged();
                } else if ((editLayout.getVisibility() == View.GONE) && (items.get(position).getType() == 0)) {//识别类型
                    Log.e("NewVideoPager",
                            "跳转播放  Lsuu："+
                                    items.get(position).getVideo().getUu()+
                                    " lsvu:"+
                                    items.get(position).getVideo().getVu()+" uvi.sku:"+userVideoInfo.getSkuId());

                    // Outside edit mode, a tap on a video row opens the player with the video's
                    // ids, title and diccode name.
                    Intent intent = new Intent(context, VideoPlayActivity.class);
                    intent.putExtra("lsuu", items.get(position).getVideo().getUu());
                    intent.putExtra("lsvu", items.get(position).getVideo().getVu());
                    intent.putExtra("id", items.get(position).getVideo().getDuiaId());
                    intent.putExtra("chapterId", items.get(position).getVideo().getChapterId());
                    // 显示章节名时传入章节序号和名称
                    if (userVideoInfo.isShowChapterName()) {
                        // Adds the chapter label, formed as "第" + chapter number + "章:" + chapter
                        // name, only when chapter names are shown, in the same form as the header
                        // rows.
                        intent.putExtra("chapterRank", "第" + items.get(position).getVideo().getMyChapterId() + "章:" +
                                items.get(position).getVideo().getChapterName());
                    }
                    intent.putExtra("videoName", items.get(position).getVideo().getTitle());
                    intent.putExtra("diccodeName", items.get(position).getVideo().getDiccodeName());
                    // play_progress carries the video's index in downloadedVideos, not a time in
                    // the video.
                    intent.putExtra("play_progress", indexOfDuiaId(items.get(position).getVideo().getDuiaId()));
                    intent.putExtra("fromapp", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });


    }

    /**
     * Linear search for the first video with this duiaId. A missing id also returns 0, which
     * cannot be told apart from a match at index 0.
     */
    private int indexOfDuiaId(int duiaId) {
        for (int i = 0; i < downloadedVideos.size(); i++) {
            if (downloadedVideos.get(i).getDuiaId() == duiaId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Routes the add, select-all and delete clicks to this fragment's onClick.
     */
    @Override
    public void initData() {
        addVideoLayout.setOnClickListener(this);
        this.selectAllView.setOnClickListener(this);
        this.deleteView.setOnClickListener(this);
    }

    /**
     * Handles three buttons: select-all toggles every row, including headers; delete asks for
     * confirmation; add opens the download popup.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.select_all) {
            if (!allSelected) {
                selectAllView.setText("取消");
                allSelected = true;
                for (ItemData item : items) {
                    item.setSelected(true);
                }
            } else {
                selectAllView.setText("全选");
                allSelected = false;
                for (ItemData item : items) {
                    item.setSelected(false);
                }
            }
            // The adapter is only attached once loading finishes, so clicks before then change the
            // flags but redraw nothing.
            if (listView.getAdapter() != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (view.getId() == R.id.delete) {
            if (listView.getAdapter() != null) {
                // The confirm dialog opens only if at least one video row is selected; selected
                // header rows alone do not count.
                boolean isDelete = false;
                for (ItemData item : items) {
                    if (item.isSelected() && item.getType() == 0) {
                        isDelete = true;
                        break;
                    }
                }
                if (isDelete) {
                    showDeleteDialog();
                } else{
                    ToastUtils.showToast(context,"没有数据可以删除",0);
                }
            }
        } else if (view.getId() == R.id.rl_addnewvideo) {   //点击创建新下载
            // Adding downloads needs a network connection and then permission from AddVideoChecker
            // for this diccode and course, before the popup toggles.
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                ToastUtils.showToast(context, getResources().getString(R.string.ssx_no_net), 0);
                return;
            }
            if (AddVideoChecker.getInstance().canAddVideo(getActivity(), diccodeId, courseId))
                toggleCachePopup();
        }
    }


    /**
     * Must run before anything touches videoDb or lectureCache; initParams calls it before its
     * first lookup.
     */
    private void initDb() {
        videoDb = new VideoDownloadDao(context);
        lectureCache = LectureCache.getInstance();
    }


    /**
     * One list row. type 0 is a video and type 1 a chapter header. selected starts false, so every
     * rebuild of items clears all selections.
     */
    public class ItemData {
        private DownLoadVideo video;
        private boolean selected = false;
        private int type = 0;

        public DownLoadVideo getVideo() {
            return video;
        }

        public void setVideo(DownLoadVideo video) {
            this.video = video;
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

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Adapter over the shared items list, with one layout per row type. Rows are reused by type
     * through the view holder stored in each view's tag.
     */
    private class CacheAdapter extends BaseAdapter {
        private final Context context;
        private final LayoutInflater inflater;

        public CacheAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Besides returning the count, it turns the select-all and delete controls off while the
         * list is empty and back on otherwise; this runs whenever the list queries its size.
         */
        @Override
        public int getCount() {
            if ((items.size() == 0)) {
                selectAllView.setClickable(false);
                deleteView.setClickable(false);
            } else {
                selectAllView.setClickable(true);
                deleteView.setClickable(true);
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }

        /**
         * Must stay at 2 to match the two values getItemViewType returns, so a recycled view
         * always has the holder type that its tag cast expects.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Reuses the holder from the tag when a recycled view is given, otherwise inflates the
         * layout for the row type and stores a new holder, then fills it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoViewHolder videoViewHolder = null;
            TitleViewHolder titleViewHolder = null;
            if (convertView == null) {
                switch (getItemViewType(position)) {
                    case 0:
                        videoViewHolder = new VideoViewHolder();
                        convertView = inflater.inflate(R.layout.item_newhascachevideo, null);
                        videoViewHolder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_newhascacheitem_video);
                        videoViewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_newhascacheitem_video);
                        videoViewHolder.lengthText = (TextView) convertView.findViewById(R.id.tv_videolist_timelength);
                        videoViewHolder.studyText = (TextView) convertView.findViewById(R.id.tv_videolist_pernum);
                        videoViewHolder.pointIcon = (ImageView) convertView.findViewById(R.id.iv_videolist_point);
                        convertView.setTag(videoViewHolder);
                        break;
                    case 1:
                        titleViewHolder = new TitleViewHolder();
                        convertView = inflater.inflate(R.layout.item_newhascache_title, null);
                        titleViewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_newhascacheitem_title);
                        convertView.setTag(titleViewHolder);
                        break;
                }
            } else {
                switch (getItemViewType(position)) {
                    case 0:
                        videoViewHolder = (VideoViewHolder) convertView.getTag();
                        break;
                    case 1:
                        titleViewHolder = (TitleViewHolder) convertView.getTag();
                        break;
                }
            }
            switch (getItemViewType(position)) {
                case 0:

                    videoViewHolder.titleText.setText(items.get(position).getVideo().getTitle());



                    // A length containing ":" or "." is shown as it is. Otherwise it is taken as
                    // seconds and multiplied by 1000 for TimeFormatter; for example "125" becomes
                    // 125000 ms. An empty value or the text "null" leaves the length view
                    // unchanged.
                    if (!TextUtils.isEmpty(items.get(position).getVideo().getVideoLength()) && !items.get(position).getVideo().getVideoLength().equals("null")) {
                        if (items.get(position).getVideo().getVideoLength().contains(":") || items.get(position).getVideo().getVideoLength().contains(".")) {
                            videoViewHolder.lengthText.setText(items.get(position).getVideo().getVideoLength() + "时长");
                        } else {
                            videoViewHolder.lengthText.setText(TimeFormatter.formatTime(Long.parseLong(items.get(position).getVideo().getVideoLength()) * 1000) + "时长");
                        }
                    }

                    // A study count of 0 hides both the count and its dot icon.
                    if (items.get(position).getVideo().studyNum == 0) {
                        videoViewHolder.studyText.setVisibility( View.GONE);
                        videoViewHolder.pointIcon.setVisibility(View.GONE);
                    } else {
                        videoViewHolder.studyText.setVisibility(View.VISIBLE);
                        videoViewHolder.pointIcon.setVisibility(View.VISIBLE);
                        videoViewHolder.studyText.setText(items.get(position).getVideo().studyNum + "人学习");
                    }


                    // The selection icon shows only in edit mode: kchc_1 for a selected row and
                    // kchc_2 for an unselected one.
                    if (editLayout.getVisibility() == View.VISIBLE) {
                        if (items.get(position).isSelected()) {
                            videoViewHolder.videoIcon.setImageResource(R.drawable.kchc_1_3x);
                        } else {
                            videoViewHolder.videoIcon.setImageResource(R.drawable.kchc_2_3x);
                        }
                        videoViewHolder.videoIcon.setVisibility(View.VISIBLE);
                    } else {
                        videoViewHolder.videoIcon.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    // The header reads the chapter number and name from the video stored in the
                    // header row.
                    titleViewHolder.titleText.setText("第" + items.get(position).getVideo().getMyChapterId() + "章:" + items.get(position).getVideo().getChapterName());
                    break;

            }


            return convertView;
        }
    }


    //views for cached video item
    private class VideoViewHolder {
        private ImageView videoIcon;
        private TextView titleText;
        private TextView lengthText;
        private TextView studyText;
        private ImageView pointIcon;
    }

    private class TitleViewHolder {
        private TextView titleText;
    }


    /**
     * Handles the download popup: the close button toggles it, and the path button opens the
     * storage chooser only when an external SD card was found in initParams.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.pop_close_fl) {
                toggleCachePopup();
            } else if (view.getId() == R.id.pop_down_choosepath_tv) {
                if (sdCardAvailable) {
                    showChoosePathDialog();
                } else {
                    ToastUtils.showToast(context, "您的手机缺少外置SD卡,无法选择!", 0);
                }
            }
        }
    };


    /**
     * Fetches the course lectures so chapter data can be synced, then builds the rows, popup and
     * adapter. Offline or on error it skips the sync and builds from the database as it stands.
     */
    public void loadVideos() {

        if (NetworkUtils2.isNetworkAvailable(context)) {



            Observable<BaseModle<Video>> baseModleObservable ;
            // AppConfig.apiType chooses which API serves the request; both calls take only
            // courseId.
            if (AppConfig.apiType == 1){
                baseModleObservable =  ApiFactory.getMainApi(context).getCourseLectures( courseId  );
            }else {
                baseModleObservable =  ApiFactory.getRuhangApi(context).playCourse( courseId   );
            }

            // The request runs on the io scheduler and its callbacks run on the main thread,
            // because they touch views. The compose step ties the subscription to the fragment's
            // lifecycle.
            baseModleObservable. subscribeOn(Schedulers.io()). compose(bindToLifecycle()). observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModle<Video>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(BaseModle<Video> videoBaseModle) {
                    handleResult(videoBaseModle);

                }

                // On failure the list is still built from local data so the screen stays usable;
                // the sync flag stays unset, so the next open tries again.
                @Override
                public void onError(Throwable e) {
                    showErrorView();
                    refreshItems();
                    cachePopup = new PlayPopupWindow(getActivity(), popupClickListener, "NewHasCache", allLayout, popupType, courseId, diccodeId);
                    adapter = new CacheAdapter(context);
                    listView.setAdapter(adapter);
                }

                @Override
                public void onComplete() {

                }


                // A response with course info stores the cover URL, saves the course to
                // LectureCache, syncs chapter data and rebuilds the rows. With no info, items is
                // left as it was, but the popup and adapter are still created.
                public void handleResult(BaseModle<Video> info) {
                    if (info.getResInfo() != null) {
                        coverUrl = info.getResInfo().getCourse().getImage();
                        info.getResInfo().getCourse().setCoverUrl(info.getResInfo().getCourse().getImage());
                        LectureCache.getInstance().saveVideo(context, info.getResInfo());
                        syncCourseCache();
                        refreshItems();
                    }

                    cachePopup = new PlayPopupWindow(getActivity(), popupClickListener, "NewHasCache", allLayout, popupType, courseId, diccodeId);
                    adapter = new CacheAdapter(context);
                    listView.setAdapter(adapter);
                }
            });


        } else {
            // Offline path, the same as onError: an error view plus a list from local data.
            showErrorView();
            refreshItems();
            cachePopup = new PlayPopupWindow(getActivity(), popupClickListener, "NewHasCache", allLayout, popupType, courseId, diccodeId);
            adapter = new CacheAdapter(context);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Rebuilds items from the database for the current scope. It merges the lecture data cached in
     * LectureCache into each video, saves it back, and adds chapter headers when they are enabled.
     */
    private void refreshItems() {
        items.clear();
        if (diccodeId > 0)
            downloadedVideos = videoDb.getVideos(diccodeId, courseId);
        else
            downloadedVideos = videoDb.getVideosByCourse(courseId);

        // Videos with a cached lecture get its study count and length copied in and saved back
        // with updateLecture; the others keep their stored values.
        for (int i = 0; i < downloadedVideos.size(); i++) {
            Video.Lecture lecture = LectureCache.getInstance().getLecture(context, downloadedVideos.get(i).getDuiaId());

            if (lecture != null) {
                videoDb.updateLecture(downloadedVideos.get(i).getDuiaId(), lecture);
                downloadedVideos.get(i).setStudyNum(lecture.studyNum);
                downloadedVideos.get(i).setVideoLength(lecture.videoLength);
            }

        }


        //加入章节
        int chapId = 0;
        // A header is added before the first video and whenever the chapter id differs from the
        // previous video's. For example, chapter ids [1, 1, 2] give header 1, video, video, header
        // 2, video: five rows. A chapter that reappears later in the order gets another header.
        if (userVideoInfo.isShowChapterName()) {
            for (int i = 0; i < downloadedVideos.size(); i++) {
                if (i == 0) {
                    ItemData data = new ItemData();
                    data.setVideo(downloadedVideos.get(0));
                    data.setType(1);
                    items.add(data);
                    chapId = downloadedVideos.get(0).getMyChapterId();
                }
                if (chapId == downloadedVideos.get(i).getMyChapterId()) {
                    ItemData data = new ItemData();
                    data.setVideo(downloadedVideos.get(i));
                    data.setType(0);
                    items.add(data);
                } else {
                    ItemData data = new ItemData();
                    data.setVideo(downloadedVideos.get(i));
                    data.setType(1);
                    items.add(data);
                    chapId = downloadedVideos.get(i).getMyChapterId();
                    ItemData data2 = new ItemData();
                    data2.setVideo(downloadedVideos.get(i));
                    data2.setType(0);
                    items.add(data2);
                }
            }
        } else {
            // Without chapter names, the rows are one video row per download, with no headers.
            items.clear();
            for (int i = 0; i < downloadedVideos.size(); i++) {
                ItemData data = new ItemData();
                data.setVideo(downloadedVideos.get(i));
                data.setType(0);
                items.add(data);
            }
        }
    }

    /**
     * Shows the popup at the bottom centre or hides it, and does nothing before loading has
     * created it. The popup's checked items are cleared on every toggle.
     */
    private void toggleCachePopup() {
        if (cachePopup != null) {
            if (cachePopup.isShowing()) {
                cachePopup.dismiss();
            } else {
                cachePopup.showAtLocation(allLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            if (cachePopup.checkedItems != null)
                cachePopup.checkedItems.clear();
        }
    }

    /**
     * Runs once per scope. When chapter names are shown, each downloaded video gets its chapter
     * and chapter index from LectureCache. Videos whose chapter cannot be found have their file
     * and row deleted. The scope is then marked synced; with chapter names off it is only marked.
     * Afterwards the stored cover path is updated when the cached course cover differs from it.
     */
    private void syncCourseCache() {
        if (userVideoInfo.isShowChapterName()) {
            if (diccodeId > 0) {
                // The sync flag stops this pass from repeating on later opens, and also stops
                // initListeners from calling loadVideos again for this scope.
                if (!cacheDb.isDiccodeSynced(diccodeId)) {
                    List<DownLoadVideo> downloadedVideos = videoDb.getAllVideosByDiccode(diccodeId);
                    for (DownLoadVideo video : downloadedVideos) {
                        int chapterId = LectureCache.getInstance().getChapterIndex(video.getDuiaId(), context);
                        Video.Chapters chapter = LectureCache.getInstance().getChapters(context, video.getDuiaId());
                        if (chapter != null) {
                            videoDb.updateChapter(video.getDuiaId(), chapter, chapterId);
                        } else {
                            // Chapter lookup failed: the file path is read from videoDb before its
                            // row is deleted.
                            FileUtils.deleteFile(videoDb.getFilePath(video.getDuiaId()));
                            videoDb.deleteByDiccode(video.getDuiaId(), diccodeId);
                        }
                    }
                    cacheDb.setDiccodeSynced(diccodeId, true);
                }
            } else {
                if (!cacheDb.isCourseSynced(courseId)) {
                    List<DownLoadVideo> downloadedVideos = videoDb.getAllVideosByCourse(courseId);
                    for (DownLoadVideo video : downloadedVideos) {
                        int chapterId = LectureCache.getInstance().getChapterIndex(video.getDuiaId(), context);
                        Video.Chapters chapter = LectureCache.getInstance().getChapters(context, video.getDuiaId());
                        if (chapter != null) {
                            videoDb.updateChapter(video.getDuiaId(), chapter, chapterId);
                        } else {
                            FileUtils.deleteFile(videoDb.getFilePath(video.getDuiaId()));
                            videoDb.deleteByCourse(video.getDuiaId(), courseId);
                        }
                    }
                    cacheDb.setCourseSynced(courseId, true);
                }
            }
        } else {
            if (diccodeId > 0) {
                cacheDb.setDiccodeSynced(diccodeId, true);
            } else {
                cacheDb.setCourseSynced(courseId, true);
            }
        }

        // Refreshes the stored cover path only when the course record exists, the cached cover is
        // non-null, and the two differ.
        DownLoadCourse cacheCourse;
        if (diccodeId > 0) {
            cacheCourse = cacheDb.getCourseByDicCode(diccodeId);
        } else {
            cacheCourse = cacheDb.getCourseByCourseId(courseId);
        }
        if (cacheCourse != null) {
            if (diccodeId > 0) {
                Video.Course course = LectureCache.getInstance().getCourseByDicCode(context, diccodeId);
                if (course != null) {
                    if (course.getCoverUrl() != null) {
                        if (!course.getCoverUrl().equals(cacheCourse.getPicpath())) {
                            cacheDb.updatePicPath(diccodeId, course.getCoverUrl());
                        }
                    }
                }
            } else {
                Video.Course course = LectureCache.getInstance().getCourseById(context, courseId);
                if (course != null) {
                    if (course.getCoverUrl() != null) {
                        if (!course.getCoverUrl().equals(cacheCourse.getPicpath())) {
                            cacheDb.updatePicPath(courseId, course.getCoverUrl());
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens a full-screen confirmation popup over the list. It is rebuilt on each call, and
     * deletePopup keeps only the newest one.
     */
    private void showDeleteDialog() {
        View deleteView = LayoutInflater.from(context).inflate(R.layout.dialog_cacheactdelete, null);
        TextView confirmText = (TextView) deleteView.findViewById(R.id.pop_confirm_tv);
        TextView cancelText = (TextView) deleteView.findViewById(R.id.pop_concel_tv);
        deletePopup = new PopupWindow(deleteView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        deletePopup.showAtLocation(allLayout, Gravity.NO_GRAVITY, 0, 0);
        // This view only dismisses the popup; nothing is deleted from it.
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePopup.dismiss();
            }
        });
        // This view dismisses the popup, deletes every selected video row in the current scope,
        // and rebuilds the list.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePopup.dismiss();
                for (ItemData item : items) {
                    if (item.isSelected() && item.getType() == 0) {
                        deleteVideo(item.getVideo().getDuiaId(), diccodeId);
                    }
                }
                refreshItems();
                adapter.notifyDataSetChanged();
                // Once the list is empty, edit mode closes, and deleteListener, if set, is told
                // that no items remain.
                if (items.size() == 0) {
                    if (deleteListener != null)
                        deleteListener.onItemsChanged(false);
                    editLayout.setVisibility(View.GONE);
                }
                ToastUtils.showToast(context, "删除完毕", 0);
            }
        });
    }

    /**
     * Removes the video file and its row, looked up by the diccodeId passed in when it is above 0
     * and by courseId otherwise. When the video's
     * lecture notes have a save path, the notes file and record are removed too; notes with an
     * empty path are kept.
     */
    private void deleteVideo(int duiaId, int diccodeId) {
        // The file path is fetched from videoDb before the row for duiaId is deleted from it.
        FileUtils.deleteFile(videoDb.getFilePath(duiaId));
        if (diccodeId > 0)
            videoDb.deleteByDiccode(duiaId, diccodeId);
        else
            videoDb.deleteByCourse(duiaId, courseId);
        LectureNotes notes = LectureNotesDb.getInstance().getNotes(context, duiaId);
        if (notes != null) {
            String filePath = notes.getSavePath();
            if (!TextUtils.isEmpty(filePath)) {
                Log.e("NewHasCacheActivity","deleteFileAndDBbyId  filePath："+filePath);
                FileUtils.deleteFile(filePath);
                LectureNotesDb.getInstance().deleteNotes(context, notes);
            }
        }

    }

    /**
     * Callback for a change in whether the list has rows; the only call here passes false once
     * deletion empties it.
     */
    public interface OnDeleteListener {
        void onItemsChanged(boolean hasItems);
    }

    /**
     * Null unless assigned, so every call to it is guarded.
     */
    private OnDeleteListener deleteListener;

    /**
     * Shows the storage chooser for phone memory or SD card. Picking an option saves the choice
     * through NetworkUtils and closes the popup.
     */
    public void showChoosePathDialog() {
        View choosePathView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_path, null);
        TextView phoneSpaceText = (TextView) choosePathView.findViewById(R.id.tv_space_phone1);
        TextView sdSpaceText = (TextView) choosePathView.findViewById(R.id.tv_space_sd1);
        // Each option gets one of two colours, and the colours swap depending on whether the SD
        // card is the saved choice.
        if (NetworkUtils.isUseSdCard(context)) {
            phoneSpaceText.setTextColor(getResources().getColor(R.color.download_video_ing_numtv_color));
            sdSpaceText.setTextColor(getResources().getColor(R.color.video_bottom));
        } else {
            phoneSpaceText.setTextColor(getResources().getColor(R.color.video_bottom));
            sdSpaceText.setTextColor(getResources().getColor(R.color.download_video_ing_numtv_color));
        }
        pathPopup = new PopupWindow(choosePathView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pathPopup.setFocusable(true);
        pathPopup.setOutsideTouchable(true);
        pathPopup.showAtLocation(allLayout, Gravity.NO_GRAVITY, 0, 0);
        // Records that the chooser has been shown, before the user picks anything.
        NetworkUtils.setChoosePathShown(context, true);
        phoneSpaceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkUtils.setUseSdCard(context, false);
                pathPopup.dismiss();
            }
        });
        sdSpaceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkUtils.setUseSdCard(context, true);
                pathPopup.dismiss();
            }
        });
    }

    /**
     * On every resume it replaces the download callbacks, redraws the storage footer, updates the
     * popup state, and may continue pending downloads.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only onFinished acts: it refreshes the popup's data if the popup is open, and rebuilds
        // the rows if the adapter exists.
        DownloadManager.setGlobalListener(new DownloadManager.DownloadStateListener() {
            @Override
            public void onProgress(long speed, long progress, boolean allow) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                if (cachePopup != null) {
                    if (cachePopup.isShowing()) {
                        cachePopup.refreshData();
                    }
                }
                // The rebuilt rows start unselected, so the select-all flag and label are reset to
                // match them.
                if (adapter != null) {
                    refreshItems();
                    allSelected = false;
                    selectAllView.setText("全选");
                    adapter.notifyDataSetChanged();
                }
            }
        });

        downloadManager.setTaskListener(new DownloadTaskListener() {

            @Override
            public void onInfoChanged(DownloadInfo downloadInfo) {

            }

            @Override
            public void onSavePathChanged(String path) {

            }

        });


        // Redrawn on each resume because downloads may have changed both the used and the free
        // space.
        reloadFootProgress();
        if (cachePopup != null) {
            cachePopup.updateState();
        }
        // Pending downloads continue only while the popup is showing, the isgoonvideo pref is true
        // and is_start_234cache is false; dataResMode chooses the mode.
        if (cachePopup != null) {
            if (cachePopup.isShowing()) {
                if (PrefUtils.getBoolean(context, "isgoonvideo", false)) {
                    if (cachePopup != null) {
                        if (PrefUtils.getBoolean(context, "is_start_234cache", false) == false) {
                            cachePopup.continueDownload(cachePopup.pendingItems, dataResMode);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes "cached X, Y free" into the footer text and scales the footer bar to cached size over
     * total size. When storage is unavailable it clears the text and leaves the bar unchanged.
     */
    private void reloadFootProgress() {

        if (!NetStorageUtils.isStorageAvailable()) {
            this.cacheSizeText.setText("");
            return;
        }
        if (sdCardAvailable)//有手机和SD卡
        {

        }
        // Phone storage figures are the default and are replaced below when the SD card is both
        // present and chosen.
        String totalPhoneSize = NetStorageUtils.getTotalSize(context);//总容量

        String phoneSize = NetStorageUtils.getAvailableSize(context);
        boolean usePhone = NetworkUtils.isUseSdCard(context);
        String usePhonePath = "";
        // getPathSize returns "available-total", which is split on "-". For example "3.2G-29.5G"
        // gives 3.2G free and 29.5G total; an empty result keeps the phone figures.
        if (sdCardAvailable && usePhone)//使用外置SD卡
        {
            usePhonePath = NetStorageUtils.getExternalSdPath(context);//获取外置SD卡的路径
            String availablepath = NetStorageUtils.getPathSize(usePhonePath);//获取有效的缓存路径大小
            if (!TextUtils.isEmpty(availablepath)) {
                phoneSize = availablepath.split("-")[0];//第一部分是可用容量大小
                totalPhoneSize = availablepath.split("-")[1];//第二部分是总容量

            }
        }
        // The cached total, plus the progress of the first download task divided by 1024 twice,
        // which formatSize then treats as megabytes.
        double size = CacheSizeUtils.getCachedSize(context);
        if (downloadManager.getDownloadCount() > 0) {
            if (null != downloadManager.getDownloadInfo(0))
                size += downloadManager.getDownloadInfo(0).getProgress() / 1024 / 1024;
        }
        Log.e("NewHasCacheActivity","reloadFootPro 已缓存size："+size);

        String sizeText = formatSize(size);


        if (sizeText.equals("0.0Byte(s)"))
            this.cacheSizeText.setText("已缓存0MB,剩下" + phoneSize + "可用");
        else
            this.cacheSizeText.setText("已缓存" + sizeText + ",剩下" + phoneSize + "可用");
        //此处需要转换成同一个单位 比如G M K
        if (totalPhoneSize.contains("G")) {
            // Both numbers are scaled by 100 to keep two decimals as ints. The max is multiplied
            // by 1024 for each unit step so both share the unit of sizeText. For example, a total
            // of "32G" with "512.00MB" cached gives a max of 3200*1024 = 3,276,800 and a progress
            // of 51,200, which is 1.5625%.
            if (sizeText.contains("G")) {
                this.footProgress.setMax((int) (Double.parseDouble(totalPhoneSize.split("G")[0]) * 100));
                this.footProgress.setProgress((int) (Double.parseDouble(sizeText.split("G")[0]) * 100));
            } else if (sizeText.contains("M")) {
                this.footProgress.setMax((int) (Double.parseDouble(totalPhoneSize.split("G")[0]) * 100) * 1024);
                this.footProgress.setProgress((int) (Double.parseDouble(sizeText.split("M")[0]) * 100));
            } else if (sizeText.contains("K")) {
                this.footProgress.setMax((int) (Double.parseDouble(totalPhoneSize.split("G")[0]) * 100) * 1024 * 1024);
                this.footProgress.setProgress((int) (Double.parseDouble(sizeText.split("K")[0]) * 100));
            }
        } else if (totalPhoneSize.contains("M")) {
            // A total in M with a cached size in G matches no branch and leaves the bar as it was.
            if (sizeText.contains("M")) {
                this.footProgress.setMax((int) (Double.parseDouble(totalPhoneSize.split("M")[0]) * 100));
                this.footProgress.setProgress((int) (Double.parseDouble(sizeText.split("M")[0]) * 100));
            } else if (sizeText.contains("K")) {
                this.footProgress.setMax((int) (Double.parseDouble(totalPhoneSize.split("M")[0]) * 100) * 1024);
                this.footProgress.setProgress((int) (Double.parseDouble(sizeText.split("K")[0]) * 100));
            }
        }
    }

    /**
     * Treats the value as megabytes. 0 gives "0MB", values up to 1024 get two decimals plus "MB",
     * and larger ones are divided by 1024 and get "GB". For example 1536 gives "1.50GB" and 512.3
     * gives "512.30MB".
     */
    private String formatSize(double kbSize) {
        String result;
        if (kbSize == 0)
            result = "0MB";
        else if (kbSize > 1024)
            result = new DecimalFormat("0.00").format(kbSize / 1024) + "GB";
        else
            result = new DecimalFormat("0.00").format(kbSize) + "MB";
        return result;
    }
}
