/*
 * Shows the videos already downloaded for one course, letting the user play them, select and
 * delete them, and see a storage footer. The course is chosen by diccodeId when it is positive and
 * by courseId otherwise. Course data is fetched from the network only until DownloadCourseDao
 * marks the course synced; after that the list is built straight from VideoDownloadDao, with
 * titles, study counts and lengths refreshed from LectureCache. reloadList rebuilds cacheItems,
 * the shared list CacheAdapter draws, and deletes, cancelled downloads and task refreshes call it
 * before notifying the adapter. onResume registers download listeners that refresh the list and
 * footer, and onDestroy clears them.
 */
package com.evdanix.video.cache;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.evdanix.video.base.BaseActivity;
import com.evdanix.onlineconfig.retrofit.BaseModle;
import com.evdanix.video.bean.DownLoadCourse;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.download.DownloadInfo;
import com.evdanix.video.bean.LectureNotes;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.listener.DownloadTaskListener;
import com.evdanix.video.config.AppConfig;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.db.DownloadCourseDao;
import com.evdanix.video.db.VideoDownloadDao;
import com.evdanix.video.db.LectureDao;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.db.LectureDbManager;
import com.evdanix.video.db.LectureDbManager;
import com.evdanix.video.download.DownloadManager;
import com.evdanix.video.download.DownloadService;
import com.evdanix.video.utils.AddVideoChecker;
import com.evdanix.video.utils.CacheSizeUtils;
import com.evdanix.video.utils.NetStorageUtils;
import com.evdanix.video.utils.NetworkUtils;
import com.evdanix.video.utils.DensityUtils;
import com.evdanix.video.utils.FileUtils;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.utils.PrefUtils;
import com.evdanix.video.utils.ToastUtils;
import com.evdanix.video.videoplay.TimeFormatUtils;
import com.evdanix.video.view.DownloudVideoActivityDialog;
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
import java.util.Iterator;
import java.util.List;

public class NewHasCacheActivity extends BaseActivity {
	private View lineView;
	public int diccodeId;
	public int courseId;
	public int sourceCourseId;
	private RelativeLayout addVideoLayout;
	private CacheAdapter cacheAdapter;
	private TextView titleText;
	private TextView backTitleText;
	private TextView rightText;
	public VideoDownloadDao videoDb;
	public LectureCache videoManager;
	private ImageView rightIcon;
	private LinearLayout backLayout;
	private Context appContext;
	private LinearLayout editLayout;
	private TextView selectAllText;
	private TextView deleteText;
	private RelativeLayout topLine;
	/**
	 * Tracks whether the select-all control is in its "取消" state; the select-all click, the edit
	 * toggle and item clicks that select or clear every video row all keep it in step with the
	 * label.
	 */
	private boolean allSelected = false;
	public int extraCount = 0;
	public String filePath = null;
	private boolean showLine = true;
	private DownloudVideoActivityDialog loadingDialog;
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2184: {
				ToastUtils.showToast(getApplicationContext(), "目前您的微信版本过低或未安装微信，需要安装微信才能使用", 0);
				break;
			}
			}
		}
	};

	/**
	 * Set once in initLayout; it decides whether the path chooser may open and whether the footer
	 * reads free and total space from the external SD path.
	 */
	public boolean sdCardAvailable = false;
	private RelativeLayout allLayout;
	public String courseTitle = "";
	public static long shareIntervalMillis = 0;
	private UserVideoInfo userVideoInfo;

	/**
	 * Handed to PlayPopupWindow in setupAdapter and handleVideo, so these clicks come from views
	 * inside that popup; the close view calls showPopup, which dismisses the popup while it is
	 * showing.
	 */
	private View.OnClickListener popupClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.pop_close_fl) {
				showPopup();
			}
			// 选择路径
			if (v.getId() == R.id.pop_down_choosepath_tv) {
				if (sdCardAvailable) {
					showPathChooser();
				} else {
					ToastUtils.showToast(NewHasCacheActivity.this, "您的手机缺少外置SD卡,无法选择!", 0);

				}
			}
		}
	};
	public PopupWindow pathPopup = null;
	private PlayPopupWindow choosePopup;
	public String coverUrl = "";
	private PopupWindow deletePopup = null;
	/**
	 * Sent with the pending items to continueDownload in onResume.
	 */
	private int dataResState = 0;// 在线参数 datares：空或 "0" 为 0，否则为 1
	private DownloadCourseDao courseDb;
	/**
	 * Holds one type-0 row per downloaded video, plus type-1 chapter header rows in chapter mode;
	 * the adapter, the click handlers and the delete paths all index into this same list.
	 */
	private List<CacheItem> cacheItems;
	/**
	 * The videos behind the current list, in the DAO's order; its size is the number of video
	 * rows, which the selection count and findPositionById depend on.
	 */
	private List<DownLoadVideo> downloadVideos;
	private DownloadManager downloadManager;
	
	private class ChapterHolder {
		private ChapterHolder() {
		}

		public TextView titleView;
	}

	/**
	 * One list row: type 0 is a video, type 1 is a chapter header whose video is the first video
	 * of that chapter, used only to read the chapter number and name.
	 */
	public class CacheItem {
		private DownLoadVideo video;
		private boolean selected = false;
		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		private int type = 0;
		public CacheItem() {
		}

		public DownLoadVideo getVideo() {
			return this.video;
		}

		public boolean isSelected() {
			return this.selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public void setVideo(DownLoadVideo video) {
			this.video = video;
		}
	}

	/**
	 * Binds cacheItems to the list, choosing the layout per row type so recycled views always
	 * match the row they are reused for.
	 */
	private class CacheAdapter extends BaseAdapter {
		private final Context context;
		private final LayoutInflater inflater;

		public CacheAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		/**
		 * Besides returning the row count, it disables select-all and delete when the list is
		 * empty; the list calls it on every layout pass, so the clickable state follows reloads
		 * without extra code.
		 */
		public int getCount() {
			if (cacheItems.size() == 0) {
				selectAllText.setClickable(false);
				deleteText.setClickable(false);
			} else {
				selectAllText.setClickable(true);
				deleteText.setClickable(true);
			}
			return cacheItems.size();
		}

		public Object getItem(int position) {
			return cacheItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getItemViewType(int position) {
			return cacheItems.get(position).getType();
		}

		/**
		 * Two layouts, video row and chapter header, matching the only type values reloadList
		 * sets.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Reuses the holder stored in the view's tag when convertView is given; because
		 * getViewTypeCount separates the types, a recycled view's tag is always the holder for
		 * this row's type.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoHolder videoHolder = null;
			ChapterHolder chapterHolder = null;
			if (convertView == null) {
				switch (getItemViewType(position)) {
				case 0:
					videoHolder = new VideoHolder();
					convertView = inflater.inflate(
							R.layout.item_newhascachevideo, null);
					videoHolder.cover = ((ImageView) convertView
							.findViewById(R.id.iv_newhascacheitem_video));
					videoHolder.title = ((TextView) convertView
							.findViewById(R.id.tv_newhascacheitem_video));
					videoHolder.length = (TextView) convertView
							.findViewById(R.id.tv_videolist_timelength);
					videoHolder.studyCount = (TextView) convertView
							.findViewById(R.id.tv_videolist_pernum);
					videoHolder.pointIcon = (ImageView) convertView
							.findViewById(R.id.iv_videolist_point);
					convertView.setTag(videoHolder);
					break;
				case 1:
					chapterHolder = new ChapterHolder();
					convertView = inflater.inflate(
							R.layout.item_newhascache_title, null);
					chapterHolder.titleView = (TextView) convertView
							.findViewById(R.id.tv_newhascacheitem_title);
					convertView.setTag(chapterHolder);
					break;
				default:
					break;
				}
			} else {
				switch (getItemViewType(position)) {
				case 0:
					videoHolder = (VideoHolder) convertView.getTag();
					break;
				case 1:
					chapterHolder = (ChapterHolder) convertView.getTag();
					break;
				default:
					break;
				}
			}
			switch (getItemViewType(position)) {
			case 0:
				videoHolder.title.setText(cacheItems.get(position).getVideo()
						.getTitle());
				// A null, empty or literal "null" length clears the length view's text.
				if (cacheItems.get(position).getVideo().getVideoLength() != null
						&& !TextUtils
								.isEmpty(cacheItems.get(position).getVideo()
										.getVideoLength())
						&& !cacheItems.get(position).getVideo()
								.getVideoLength().equals("null")) {
					if (cacheItems.get(position).getVideo().getVideoLength()
							.contains(":")
							|| cacheItems.get(position).getVideo()
									.getVideoLength().contains(".")) {
						videoHolder.length.setText(cacheItems.get(position)
								.getVideo().getVideoLength()
								+ "时长");
					} else {
						videoHolder.length.setText(TimeFormatUtils.formatTime(Long
								.parseLong(cacheItems.get(position).getVideo()
										.getVideoLength()) * 1000)
								+ "时长");
					}
				} else {
					videoHolder.length.setText("");
				}
				// A study count of zero hides both the count and its dot icon instead of showing
				// "0人学习".
				if (cacheItems.get(position).getVideo().studyNum == 0) {
					videoHolder.studyCount.setVisibility(View.GONE);
					videoHolder.pointIcon.setVisibility(View.GONE);
				} else {
					videoHolder.studyCount.setVisibility(View.VISIBLE);
					videoHolder.pointIcon.setVisibility(View.VISIBLE);
					videoHolder.studyCount.setText(cacheItems.get(position)
							.getVideo().studyNum + "人学习");
				}
				// In edit mode the cover image view serves as the selection mark, showing one of
				// two drawables; outside edit mode it is hidden entirely.
				if (editLayout.getVisibility() == View.VISIBLE) {
					if (cacheItems.get(position).isSelected()) {
						videoHolder.cover
								.setImageResource(R.drawable.kchc_1_3x);
					} else {
						videoHolder.cover
								.setImageResource(R.drawable.kchc_2_3x);
					}
					videoHolder.cover.setVisibility(View.VISIBLE);
				} else {
					videoHolder.cover.setVisibility(View.GONE);
				}
				break;
			case 1:
				// Header text is built from the chapter number and chapter name of the first video
				// in that chapter.
				chapterHolder.titleView.setText("第"
						+ cacheItems.get(position).getVideo().getMyChapterId()
						+ "章:"
						+ cacheItems.get(position).getVideo().getChapterName());
				break;
			default:
				break;
			}

			return convertView;
		}
	}

	private class VideoHolder {
		private ImageView cover;
		private TextView title;
		private TextView length;
		private TextView studyCount;
		private ImageView pointIcon;

		private VideoHolder() {
		}
	}

	private TextView cacheSizeText;
	private ProgressBar footProgress;
	
	private SwipeMenuListView cacheListView;

	@Override
	public void initLayout() {

		setContentView(R.layout.activity_newhascache);
		
		sdCardAvailable = NetStorageUtils.hasExternalSdCard(this);
		
		// Listeners are attached to this manager in onResume and removed in onDestroy.
		downloadManager = DownloadService.getDownloadManager(NewHasCacheActivity.this);
		if (getIntent() != null) {
			// Defaults to true, so the divider is hidden only when the caller passes false.
			showLine = getIntent().getBooleanExtra("isShowline", true);
		}
	}

	@Override
	public void initResources() {
		String shareInter = OnlineParamManager.getInstance().getParam(NewHasCacheActivity.this,
				"Share_Interval");
		if (shareInter == null || "".equals(shareInter)) {
			shareIntervalMillis = 0;
		} else {
			// A unit of 1 means the online value is in hours, otherwise minutes. For "2" that
			// gives 7200000 ms in hours or 120000 ms in minutes. A missing or non-numeric value
			// gives 0. The field is static, so it keeps its value beyond this activity.
			try {
				if (AppConfig.shareIntervalUnit == 1) {// 小时
					shareIntervalMillis = Long.parseLong(shareInter.trim()) * 60 * 60
							* 1000;
				} else {// 分钟
					shareIntervalMillis = Long.parseLong(shareInter.trim()) * 60 * 1000;
				}
			} catch (NumberFormatException e) {
				shareIntervalMillis = 0;
			}

		}
		// datares
		String dataRes = OnlineParamManager.getInstance().getParam(NewHasCacheActivity.this,
				"datares");
		if(dataRes == null || dataRes.isEmpty()){
			dataResState = 0;
		}else if (dataRes.equals("0")) {
			dataResState = 0;
		}else{
			dataResState = 1;
		}
		courseDb = new DownloadCourseDao(this);

		// Both ids default to -1; initData and reloadList take the dic-code path only when
		// diccodeId is above zero, so a missing extra falls back to courseId.
		diccodeId = getIntent().getIntExtra("diccodeId", -1);
		courseId = getIntent().getIntExtra("courseId", -1);
		
		appContext = getApplicationContext();

		// A blank UserVideoInfo stands in when none is stored, so later isShowChapterName and
		// setter calls have an object to work on.
		userVideoInfo = LectureDbManager.getInstance().getUserVideoInfo(NewHasCacheActivity.this);
		if (userVideoInfo == null) {
			userVideoInfo = new UserVideoInfo();
		}
		//初始化数据库相关
		initDb();
		
		// Needs videoManager, so initDb must run first; if the course is not cached, courseTitle
		// keeps its empty default.
		Video.Course lsCourse = videoManager.getCourse(this, diccodeId, courseId);
		if (lsCourse != null) {
			courseTitle = lsCourse.getTitle();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Clears both listeners registered in onResume; the global one is set through a static
		// method, so leaving it in place would keep calling into this finished activity.
		DownloadManager.setGlobalListener(null);
		downloadManager.setTaskListener(null);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Back is ignored while the loading dialog is showing.
		if (!((loadingDialog != null) && (loadingDialog.isShowing()))) {
			super.onBackPressed();
		}
	}

	@Override
	public void initViews() {
		titleText = ((TextView) findViewById(R.id.bar_title));
		backTitleText = ((TextView) findViewById(R.id.back_title));
		rightText = ((TextView) findViewById(R.id.tv_bar_right));
		rightIcon = ((ImageView) findViewById(R.id.iv_bar_right));
		backLayout = ((LinearLayout) findViewById(R.id.action_bar_back));
		editLayout = ((LinearLayout) findViewById(R.id.edit_ll));
		selectAllText = ((TextView) findViewById(R.id.select_all));
		deleteText = ((TextView) findViewById(R.id.delete));
		topLine = ((RelativeLayout) findViewById(R.id.linetop));
		cacheListView = ((SwipeMenuListView) findViewById(R.id.lv_newcache));

		cacheSizeText = ((TextView) findViewById(R.id.cache_size_text));
		footProgress = ((ProgressBar) findViewById(R.id.foot_progress));
		addVideoLayout = ((RelativeLayout) findViewById(R.id.rl_addnewvideo));
		allLayout = ((RelativeLayout) findViewById(R.id.rl_all));
		lineView = (View) findViewById(R.id.v_line);
		if(!showLine){
			lineView.setVisibility(View.GONE);
		}
		// 用于显示滑动删除菜单
		SwipeMenuCreator myMenuCreator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Builds the single swipe action, a red delete button 70 dp wide, so the menu
				// click handler only ever sees index 0.
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x3A,
						0x3A)));
				deleteItem.setWidth(DensityUtils.dp2px(appContext, 70));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(15);

				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		
		((SwipeMenuListView) cacheListView).setSwipeDirection(1);
		cacheListView.setMenuCreator(myMenuCreator);
	}

	@Override
	public void initData() {
		titleText.setText(getString(R.string.newhascachetitile));
		rightText.setText(getString(R.string.newhascacherightbar));
		rightIcon.setVisibility(View.INVISIBLE);
		backTitleText.setText("   ");
		rightText.setVisibility(View.VISIBLE);
		cacheItems = new ArrayList<CacheItem>();
		// A course already marked synced is shown from local data at once; otherwise it is
		// fetched, and either the network result or the failure path builds the adapter. Relies on
		// courseDb from initResources and the views from initViews.
		if (diccodeId > 0) {
			if (courseDb.isDicCodeSynced(diccodeId)) {
				setupAdapter();
			} else {
				loadCourseFromNet();
			}
		} else {
			if (courseDb.isCourseSynced(courseId)) {
				setupAdapter();
			} else {
				loadCourseFromNet();
			}
		}
        
		((SwipeMenuListView) cacheListView)
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(int position,
							SwipeMenu menu, int index) {
						// 删除
						if (cacheItems.get(position).getType() == 0) {
							if (index == 0) {
								Log.e("NewHasCacheActivity",
										"onMenuitemClick position : "
												+ position + " index:" + index
												+ " duiaId:"
												+ cacheItems.get(position)
														.getVideo().getDuiaId()
												+ "path："
												+ videoDb.getSavePath(cacheItems.get(position).getVideo()
														.getDuiaId()));
								// The file, its database row and any lecture notes are removed
								// first, then the list is rebuilt from the database so the deleted
								// row disappears.
								deleteCache(cacheItems.get(position).getVideo()
										.getDuiaId(), diccodeId);
								reloadList();
								cacheAdapter.notifyDataSetChanged();
							}
						}
						return false;
					}
				});
		cacheListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> adapterView,
					View view, final int position, final long id) {
				// In edit mode a tap toggles the selection of a video row; outside edit mode it
				// plays the video; taps on headers do nothing.
				if ((editLayout.getVisibility() == View.VISIBLE)
						&& (cacheItems.get(position).getType() == 0)) {
					if (cacheItems.get(position).isSelected()) {
						cacheItems.get(position).setSelected(false);
					} else {
						cacheItems.get(position).setSelected(true);
					}
					// Counts +1 for each selected video row and -1 for each unselected one. With 3
					// videos, 2 selected gives 1, which matches neither extreme; all selected
					// gives 3, none gives -3, and only those reach the branch below.
					int count = 0;
					Iterator iterator = cacheItems.iterator();
					while (iterator.hasNext()) {
						CacheItem cacheItem = (CacheItem) iterator.next();
						if (cacheItem.getType() == 0)
							if (cacheItem.isSelected()) {
								count++;
							} else {
								count--;
							}
					}
					// downloadVideos.size() equals the number of video rows, so the check detects
					// all selected or none selected; all selected also marks the headers and flips
					// the label to "取消".
					if (((count > 0) && (count == downloadVideos.size()))
							|| ((count < 0) && (Math.abs(count) == downloadVideos
									.size()))) {
						if (count > 0) {
							selectAllText.setText("取消");
							allSelected = true;
							for (CacheItem videoCacheItem : cacheItems) {
								videoCacheItem.setSelected(true);
							}
						} else {
							selectAllText.setText("全选");
							allSelected = false;
							for (CacheItem videoCacheItem : cacheItems) {
								videoCacheItem.setSelected(false);
							}
						}
					} else {
						selectAllText.setText("全选");
						allSelected = false;
					}
					cacheAdapter.notifyDataSetChanged();
				} else if ((editLayout.getVisibility() == View.GONE)
						&& (cacheItems.get(position).getType() == 0)) {
					// 其他情况下点击，跳转播放
					Log.e("NewVideoPager", "跳转播放  Lsuu："
							+ cacheItems.get(position).getVideo().getUu()
							+ " lsvu:"
							+ cacheItems.get(position).getVideo().getVu()
							+ " uvi.sku:" + userVideoInfo.getSkuId());
					// Course, dic code and sku are saved before playback starts so the player can
					// read them back from LectureDbManager.
					userVideoInfo.setCourseId(courseId);
					userVideoInfo.setDicCodeId(diccodeId);
					userVideoInfo.setSkuId(getIntent().getIntExtra("skuId", 0));
					LectureDbManager.getInstance().saveUserVideoInfo(userVideoInfo,NewHasCacheActivity.this);
					Intent playIntent = new Intent(appContext,
							VideoPlayActivity.class);
					playIntent.putExtra("cacheVideoPlayPath", cacheItems.get(
							position).getVideo().getFilePath());
					playIntent
							.putExtra("lsuu", cacheItems.get(position)
									.getVideo().getUu());
					playIntent.putExtra("lsvu", cacheItems.get(position)
							.getVideo().getVu());
					playIntent.putExtra("id", cacheItems.get(position)
							.getVideo().getDuiaId());
					playIntent.putExtra("chapterId", cacheItems.get(position)
							.getVideo().getChapterId());
					// The chapter label is passed only in chapter mode, using the same format as
					// the header rows.
					if (userVideoInfo.isShowChapterName()) {
						playIntent.putExtra("chapterRank",
								"第"
										+ cacheItems
												.get(position).getVideo()
												.getMyChapterId() + "章:"
										+ cacheItems.get(position).getVideo()
												.getChapterName());
					}
					playIntent.putExtra("videoName", cacheItems.get(position)
							.getVideo().getTitle());
					playIntent.putExtra("diccodeName", cacheItems.get(position)
							.getVideo().getDiccodeName());
					// Passes the video's index in downloadVideos, not in cacheItems, so header
					// rows do not shift it; an id that is not found gives 0.
					playIntent.putExtra("play_progress",
							findPositionById(cacheItems.get(position)
									.getVideo().getDuiaId()));
					playIntent.putExtra("fromapp", true);
					playIntent.setFlags(268435456);
					startActivity(playIntent);
				}
			}
		});
	}

	/**
	 * Used on the local path and when the network request fails or cannot run; it rebuilds
	 * cacheItems before a fresh adapter and popup are attached.
	 */
	private void setupAdapter() {
		reloadList();
		choosePopup = new PlayPopupWindow(this,
				popupClickListener, "NewHasCache",
				allLayout, sourceCourseId, courseId, diccodeId);
		cacheAdapter = new CacheAdapter(appContext);
		cacheListView.setAdapter(cacheAdapter);
	}

	/**
	 * Linear search over downloadVideos by id; returns 0 if absent, which is also the index of the
	 * first video.
	 */
	private int findPositionById(int duiaId) {
		for (int i = 0; i < downloadVideos.size(); i++) {
			if (downloadVideos.get(i).getDuiaId() == duiaId)
				return i;
		}
		return 0;
	}

	@Override
	public void afterInit() {
		// All five controls route to this activity's onClick, which tells them apart by view id.
		backLayout.setOnClickListener(this);
		rightText.setOnClickListener(this);
		addVideoLayout.setOnClickListener(this);
		selectAllText.setOnClickListener(this);
		deleteText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.action_bar_back) {
			finish();
		} else if (view.getId() == R.id.tv_bar_right) {
			// Toggles edit mode. On leaving, the select-all label is rewritten from allSelected,
			// and the selections themselves are kept.
			if (editLayout.getVisibility() == View.VISIBLE) {
				editLayout.setVisibility(View.GONE);
				topLine.setVisibility(View.GONE);
				if (allSelected) {
					selectAllText.setText("取消");
				} else {
					selectAllText.setText("全选");
				}
				rightText.setText("编辑");
			} else {
				editLayout.setVisibility(View.VISIBLE);
				topLine.setVisibility(View.VISIBLE);
				rightText.setText("完成");
			}
		} else if (view.getId() == R.id.select_all) {
			// Sets every row, headers included, to the new state; the delete paths ignore selected
			// headers by checking type 0.
			if (!allSelected) {
				selectAllText.setText("取消");
				allSelected = true;
				for (CacheItem videoCacheItem : cacheItems) {
					videoCacheItem.setSelected(true);
				}
			} else {
				selectAllText.setText("全选");
				allSelected = false;
				for (CacheItem videoCacheItem : cacheItems) {
					videoCacheItem.setSelected(false);
				}
			}
			// The adapter is set only after setupAdapter or handleVideo, so this guard skips the
			// refresh before the list has loaded.
			if (cacheListView.getAdapter() != null) {
				cacheAdapter.notifyDataSetChanged();
			}

		} else if (view.getId() == R.id.delete) {

			if (cacheListView.getAdapter() != null) {

				// Looks for at least one selected video row; header rows can be selected by
				// select-all, but they alone do not open the delete dialog.
				boolean flag = false;
				Iterator iterator = cacheItems.iterator();
				while (iterator.hasNext()) {
					CacheItem cacheItem = (CacheItem) iterator.next();
					if (cacheItem.isSelected()&&cacheItem.getType()==0) {
						flag = true;
						break;
					}
				}
				if (flag) {
					showDeleteDialog();
					return;
				} else {
					ToastUtils.showToast(NewHasCacheActivity.this, "没有数据可以删除",
							0);
				}

			}
		} else if (view.getId() == R.id.rl_addnewvideo) {
			// Adding videos needs a network connection; AddVideoChecker then decides whether the
			// download popup may open for this course.
			if (!NetworkUtils2.isNetworkAvailable(NewHasCacheActivity.this)) {
				ToastUtils.showToast(NewHasCacheActivity.this,
						this.getResources().getString(R.string.ssx_no_net), 0);
				return;
			}
			if (AddVideoChecker.getInstance().canAddVideo(this, diccodeId, courseId)) {
				this.showPopup();
			}
		}
	}

	private void initDb() {
		videoDb = new VideoDownloadDao(this);
		videoManager = LectureCache.getInstance();
	}

	/**
	 * Removes the video file at its stored save path and its database row, then deletes the
	 * lecture notes file and record when notes exist with a non-empty path.
	 */
	private void deleteCache(int duiaId, int diccodeId) {
		// 删除文件和数据库
		FileUtils.deleteFile(videoDb.getSavePath(duiaId));
		videoDb.removeVideo(duiaId,diccodeId);

		// 如果有笔记要删除
		LectureNotes lectureNotes = LectureDao.getInstance().getLectureNotes(appContext, duiaId);
		if (lectureNotes != null) {
			final String filePath = lectureNotes.getSavePath();
			if (!TextUtils.isEmpty(filePath)) {
				Log.e("NewHasCacheActivity", "deleteFileAndDBbyId  filePath："
						+ filePath);
				FileUtils.deleteFile(filePath);
				LectureDao.getInstance().deleteLectureNotes(
						appContext, lectureNotes);
			}
		}
	}

	private void showPopup() {
		if (choosePopup != null) {
			if (choosePopup.isShowing()) {
				choosePopup.dismiss();
			} else {
				// When targetSdkVersion is exactly 21 the popup is placed at the root layout's
				// screen coordinates; otherwise it is anchored with zero offsets.
				if (appContext.getApplicationInfo().targetSdkVersion == 21) {
					int[] location = new int[2];
					allLayout.getLocationOnScreen(location);
					choosePopup.showAtLocation((View) findViewById(R.id.rl_all),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, location[0], location[1]);
				} else {
					choosePopup.showAtLocation((View) findViewById(R.id.rl_all),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
			// The popup's checked items are cleared on every call, whether it is being shown or
			// dismissed.
			if (this.choosePopup.checkedItems != null) {
				this.choosePopup.checkedItems.clear();
			}
		}
	}

	// 显示选择保存路径的面板
	public void showPathChooser() {
		/* 获取布局中的popupwindow布局 */
		View view = LayoutInflater.from(NewHasCacheActivity.this).inflate(
				R.layout.dialog_choose_path, null);
		TextView phoneMemoryTv = (TextView) view
				.findViewById(R.id.tv_space_phone1);
		TextView sdSpaceTv = (TextView) view.findViewById(R.id.tv_space_sd1);
		// Colours the two options so the current storage choice stands out from the other.
		if (NetworkUtils.isUseSdCard(NewHasCacheActivity.this)) {
			phoneMemoryTv
					.setTextColor(getResources().getColor(R.color.download_video_ing_numtv_color));
			sdSpaceTv.setTextColor(getResources().getColor(R.color.video_bottom));
		} else {
			phoneMemoryTv.setTextColor(getResources().getColor(R.color.video_bottom));
			sdSpaceTv
					.setTextColor(getResources().getColor(R.color.download_video_ing_numtv_color));
		}

		
		// A full-screen, focusable popup that closes on an outside touch; choosing either option
		// saves the storage preference and dismisses it.
		pathPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pathPopup.setFocusable(true);
		// 设置允许在外点击消失
		pathPopup.setOutsideTouchable(true);
		pathPopup.showAtLocation((View) findViewById(R.id.rl_all), Gravity.NO_GRAVITY, 0, 0);
		// Records that the path chooser has been shown, as a stored flag kept through
		// NetworkUtils.
		NetworkUtils.setChoosePathShown(NewHasCacheActivity.this, true);
		
		phoneMemoryTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				NetworkUtils.setUseSdCard(NewHasCacheActivity.this, false);
				pathPopup.dismiss();
			}
		});
		sdSpaceTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				NetworkUtils.setUseSdCard(NewHasCacheActivity.this, true);
				pathPopup.dismiss();
			}
		});

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// 数据更新监听回调
		DownloadManager.setGlobalListener(new DownloadManager.DownloadStateListener() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				refreshFootProgress();
			}

			@Override
			public void onFailure() {}

			@Override
			public void onSuccess() {
				refreshFootProgress();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onCancelled() {
				reloadList();
				if (cacheAdapter != null) {
					cacheAdapter.notifyDataSetChanged();
				}
			}
		});
		// Registered on each resume and cleared in onDestroy; a refresh from the task updates both
		// the footer and the list.
		downloadManager.setTaskListener(new DownloadTaskListener() {
			@Override
			public void onRefresh() {
				refreshFootProgress();
				reloadList();
				if (cacheAdapter != null) {
					cacheAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onProgress(DownloadInfo downloadInfo) {

			}

			@Override
			public void onError(DownloadInfo downloadInfo, String errorMsg,
					Exception e) {
			}
		});
		// Runs on every resume so the footer reflects downloads or deletions made while the
		// activity was hidden.
		refreshFootProgress();

		if (choosePopup != null) {
			choosePopup.refresh();
		}
		// Resumes the popup's pending downloads only when it is still showing, the "isgoonvideo"
		// preference is true and "is_start_234cache" is false.
		if (choosePopup != null && choosePopup.isShowing()) {
			// 查看是否已经提示
			boolean isgoonvideo = PrefUtils.getBoolean(NewHasCacheActivity.this,
					"isgoonvideo", false);
			boolean isstart = PrefUtils.getBoolean(NewHasCacheActivity.this,
					"is_start_234cache", false);
			if (choosePopup != null && choosePopup.isShowing()
					&& isgoonvideo && !isstart) {
				choosePopup.continueDownload(choosePopup.pendingItems,dataResState);
			}
		}
	}

	public void loadCourseFromNet() {
		if (NetworkUtils2.isNetworkAvailable(this)) {
			Observable<BaseModle<Video>> videoRequest = null;
			// The apiType setting picks which endpoint supplies the course; both return the same
			// BaseModle<Video> shape.
			if (AppConfig.apiType == 1) {
				videoRequest = ApiFactory.getMainApi(this).getCourseLectures(courseId);
			} else {
				videoRequest = ApiFactory.getRuhangApi(this).playCourse(courseId);
			}
			// Runs the request on the IO scheduler, binds it to this activity's lifecycle and
			// delivers the result on the main thread, where handleVideo updates the views.
			videoRequest.subscribeOn(Schedulers.io())
					.compose(bindToLifecycle())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<BaseModle<Video>>() {

						@Override
						public void onSubscribe(
								@NonNull Disposable d) {

						}

						@Override
						public void onNext(BaseModle<Video> value) {
							handleVideo(value);
						}

						// A failed request still shows what is stored locally.
						@Override
						public void onError(Throwable e) {
							dismissLoading();
							setupAdapter();
						}

						@Override
						public void onComplete() {
						}

					});
		} else {
			dismissLoading();
			setupAdapter();
		}
	}

	/**
	 * On a non-null result the course cover is copied into the coverUrl field, the course is saved
	 * in LectureCache, and syncChapters runs before reloadList so the rows read the updated
	 * chapter data. Either way a new popup and adapter are attached, as setupAdapter would do.
	 */
	private void handleVideo(BaseModle<Video> entity) {
			if (entity.getResInfo() != null) {// 课程列表
				coverUrl = entity.getResInfo().getCourse().getImage();
				entity.getResInfo().getCourse()
						.setCoverUrl(entity.getResInfo().getCourse().getImage());
				LectureCache.getInstance().saveVideo(this, entity.getResInfo());
				syncChapters();
				reloadList();
			} else {
				reloadList();
			}
			choosePopup = new PlayPopupWindow(
					this, popupClickListener, "NewHasCache",
					allLayout, sourceCourseId, courseId, diccodeId);
			cacheAdapter = new CacheAdapter(appContext);
			cacheListView.setAdapter(cacheAdapter);
	}

	
	// 重新加载缓存列表，章节模式下在每章前插入章节标题
	private void reloadList() {
		// Clears the list first, then refreshes each stored video from LectureCache and writes the
		// fresh lecture back to the DAO, so the titles, study counts and lengths shown follow the
		// cached course.
		cacheItems.clear();
		if (diccodeId > 0) {
			downloadVideos = videoDb.findByDicCode(diccodeId);
		} else {
			downloadVideos = videoDb.findByCourseId(courseId);
		}
		for (int i = 0; i < downloadVideos.size(); i++) {
			Video.Lecture lecture = LectureCache.getInstance().getLecture(this,
					downloadVideos.get(i).getDuiaId());
			if (lecture != null) {
				videoDb.updateLecture(downloadVideos.get(i).getDuiaId(), lecture);
				downloadVideos.get(i).setTitle(lecture.lectureName);
				downloadVideos.get(i).setStudyNum(lecture.studyNum);
				downloadVideos.get(i).setVideoLength(lecture.videoLength);
			}
		}
		// Emits a header whenever the chapter id differs from the previous video's. Chapters 1, 1,
		// 2 give header 1, video, video, header 2, video: five rows.
		if (userVideoInfo.isShowChapterName()) {
			int currCpt = 0;
			for (int i = 0; i < downloadVideos.size(); i++) {
				// The first video always opens a header. Its id is stored as the current chapter,
				// so the check below then adds it as a plain video row.
				if (i == 0) {
					CacheItem item = new CacheItem();
					item.setVideo(downloadVideos.get(0));
					item.setType(1);
					cacheItems.add(item);
					currCpt = downloadVideos.get(0).getMyChapterId();
				}
				if (currCpt == downloadVideos.get(i).getMyChapterId()) {
					CacheItem item = new CacheItem();
					item.setVideo(downloadVideos.get(i));
					item.setType(0);
					cacheItems.add(item);
				} else {
					CacheItem item = new CacheItem();
					item.setVideo(downloadVideos.get(i));
					item.setType(1);
					cacheItems.add(item);
					currCpt = downloadVideos.get(i).getMyChapterId();
					item = new CacheItem();
					item.setVideo(downloadVideos.get(i));
					item.setType(0);
					cacheItems.add(item);
				}
			}
		} else {
			cacheItems.clear();
			for (int i = 0; i < downloadVideos.size(); i++) {
				CacheItem item = new CacheItem();
				item.setVideo(downloadVideos.get(i));
				item.setType(0);
				cacheItems.add(item);
			}
		}
	}

	/**
	 * 同步缓存课程中的章节
	 */
	private void syncChapters() {
		// In chapter mode each cached video of an unsynced course gets its chapter data from
		// LectureCache before the course is marked synced; with chapters hidden, the course is
		// marked synced at once.
		if (userVideoInfo.isShowChapterName()) {
			if (diccodeId > 0) {
				boolean isSyn = courseDb.isDicCodeSynced(diccodeId);
				if (!isSyn) {
					List<DownLoadVideo> videosCache = videoDb
							.findByDicCode(diccodeId);
					for (DownLoadVideo video : videosCache) {
						int chapterId = LectureCache.getInstance().getLectureStatus(
								video.getDuiaId(), this);
						Video.Chapters chapters = LectureCache
								.getInstance().findChapter(this,
										video.getDuiaId());
						// A cached video with no chapter data in LectureCache loses both its file
						// and its row, so it never shows up without a chapter.
						if (chapters != null) {
							videoDb.updateChapter(video.getDuiaId(),
									chapters, chapterId);
						} else {
							// 删除该条数据
							FileUtils.deleteFile(videoDb.getSavePath(
									video.getDuiaId()));
							videoDb.removeVideo(video.getDuiaId(), diccodeId);
						}

					}
					// Marking the course synced makes initData use local data on later visits and
					// skip this pass.
					courseDb.setDicCodeSynced(diccodeId, true);
				}
			} else {

				boolean isSyn = courseDb.isCourseSynced(courseId);
				if (!isSyn) {
					List<DownLoadVideo> videosCache = videoDb.findByCourseId(courseId);
					for (DownLoadVideo video : videosCache) {
						int chapterId = LectureCache.getInstance().getLectureStatus(
								video.getDuiaId(), this);
						Video.Chapters chapters = LectureCache
								.getInstance().findChapter(this,
										video.getDuiaId());
						if (chapters != null) {
							videoDb.updateChapter(video.getDuiaId(),
									chapters, chapterId);
						} else {
							// 删除该条数据
							FileUtils.deleteFile(videoDb.getSavePath(
									video.getDuiaId()));
							videoDb.removeByCourseId(video.getDuiaId(), courseId);
						}
					}
					courseDb.setCourseSynced(courseId, true);
				}
			}
		} else {
			if (diccodeId > 0) {
				courseDb.setDicCodeSynced(diccodeId, true);
			} else {
				courseDb.setCourseSynced(courseId, true);
			}
		}
		// Whether or not the sync ran, the stored cover is replaced when LectureCache has a
		// non-null cover URL that differs from the saved picture path.
		DownLoadCourse downLoadCourse = null;
		if (diccodeId > 0) {
			downLoadCourse = courseDb
					.getCourseByDicCode(diccodeId);
		} else {
			downLoadCourse = courseDb
					.getCourseById(courseId);
		}
		if (downLoadCourse != null) {
			Video.Course course = null;
			if (diccodeId > 0) {
				course = LectureCache.getInstance()
						.getCourseByDicCode(this, diccodeId);
				if (course != null
						&& course.getCoverUrl() != null
						&& !course.getCoverUrl().equals(
								downLoadCourse.getPicpath())) {
					// 封面变了
					courseDb.updateCover(diccodeId,
							course.getCoverUrl());
				}
			} else {
				course = LectureCache.getInstance().getCourseById(
						this, courseId);
				if (course != null
						&& course.getCoverUrl() != null
						&& !course.getCoverUrl().equals(
								downLoadCourse.getPicpath())) {
					// 封面变了
					courseDb.updateCover(courseId,
							course.getCoverUrl());
				}
			}

		}
	}

	private void showDeleteDialog() {

		View view = LayoutInflater.from(NewHasCacheActivity.this).inflate(
				R.layout.dialog_cacheactdelete, null);

		TextView confirm = (TextView) view.findViewById(R.id.pop_confirm_tv);
		TextView cancle = (TextView) view.findViewById(R.id.pop_concel_tv);

		// A full-screen popup holding the confirm and cancel views; both dismiss it.
		deletePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		deletePopup.showAtLocation((View) findViewById(R.id.rl_all), Gravity.NO_GRAVITY, 0,
				0);

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deletePopup.dismiss();
			}
		});

		// The pop_concel_tv listener runs the deletion: it removes each selected video row,
		// rebuilds the list, and hides the edit controls once nothing is left.
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deletePopup.dismiss();

				for (CacheItem cacheItem : cacheItems) {
					if (cacheItem.isSelected() && cacheItem.getType()==0) {
						deleteCache(cacheItem.getVideo().getDuiaId(), diccodeId);
					}
				}
				reloadList();
				cacheAdapter.notifyDataSetChanged();
				if (cacheItems.size() == 0) {
					rightText.setVisibility(View.GONE);
					editLayout.setVisibility(View.GONE);
				}
				ToastUtils.showToast(NewHasCacheActivity.this, "删除完毕", 0);

			}
		});

	}

	/**
	 * Fills the footer text and progress bar from used and free space; with no SD card mounted the
	 * text is cleared and the bar is left as it is.
	 */
	private void refreshFootProgress() {
		if (NetStorageUtils.isSdCardMounted()) {
			if (sdCardAvailable) {
			}
			String total = NetStorageUtils.getTotalSize(this);
			String free = NetStorageUtils.getAvailableSize(this);
			boolean memFlag = NetworkUtils.isUseSdCard(this);
			// With an external card present and chosen for storage, free and total come from the
			// card's path instead of the default storage.
			if (sdCardAvailable) {
				if (memFlag) {
					// 外置SD卡的空间信息，格式为 "剩余-总量"
					String spaceInfo = NetStorageUtils.getSizeInfo(NetStorageUtils.getExternalSdPath(NewHasCacheActivity.this));
					if (!TextUtils.isEmpty(spaceInfo)) {
						// The size info holds free and total joined by "-", so part 0 is free
						// space and part 1 is total.
						free = spaceInfo.split("-")[0];
						total = spaceInfo.split("-")[1];
					}
				}
			}
			double cacheSize = CacheSizeUtils.getCacheSize(appContext);
			// Adds the first download task's progress, divided by 1024 twice, to the cache size,
			// which formatSize treats as megabytes.
			if((downloadManager.getDownloadCount() > 0)&&(downloadManager.getDownloadInfo(0) != null)){
				cacheSize = cacheSize
						+ (double) (downloadManager.getDownloadInfo(0)
								.getProgress() / 1024 / 1024);
			}
			Log.e("NewHasCacheActivity", "reloadFootPro 已缓存size："
					+ cacheSize);
			String usedStr = formatSize(cacheSize);
			if (usedStr.equals("0.0Byte(s)")) {
				cacheSizeText.setText("已缓存0MB,剩下" + free
						+ "可用");
			} else {
				cacheSizeText.setText("已缓存" + usedStr + ",剩下" + free
						+ "可用");
			}
			// Both sizes are scaled by 100 to keep two decimals, and the total is multiplied by
			// 1024 for each unit step down to the used size's unit. A total of 32G with 512.00MB
			// used gives a max of 3200 × 1024 = 3276800 and a progress of 51200, one sixty-fourth.
			if (total.contains("G")) {
				if (usedStr.contains("G")) {
					footProgress.setMax((int) (Double.parseDouble(total.split("G")[0]) * 100));
					footProgress.setProgress((int) (Double.parseDouble(usedStr
							.split("G")[0]) * 100));
				} else if (usedStr.contains("M")) {
					footProgress.setMax((int) (Double.parseDouble(total.split("G")[0]) * 100) * 1024);
					footProgress.setProgress((int) (Double.parseDouble(usedStr
							.split("M")[0]) * 100));
				} else if (usedStr.contains("K")) {
					footProgress.setMax((int) (Double.parseDouble(total.split("G")[0]) * 100) * 1024 * 1024);
					footProgress.setProgress((int) (Double.parseDouble(usedStr
							.split("K")[0]) * 100));
				}
			} else if (total.contains("M")) {
				if (usedStr.contains("M")) {
					footProgress.setMax((int) (Double.parseDouble(total.split("M")[0]) * 100));
					footProgress.setProgress((int) (Double.parseDouble(usedStr
							.split("M")[0]) * 100));
				} else if (usedStr.contains("K")) {
					footProgress.setMax((int) (Double.parseDouble(total.split("M")[0]) * 100) * 1024);
					footProgress.setProgress((int) (Double.parseDouble(usedStr
							.split("K")[0]) * 100));
				}
			}
		} else {// 没有sd卡
			cacheSizeText.setText("");
		}
	}

	/**
	 * Takes a size in megabytes and gives two decimals: 1536 becomes "1.50GB" and 512 becomes
	 * "512.00MB". Exactly 1024 stays "1024.00MB" because the test is strictly greater, and zero
	 * returns "0MB".
	 */
	private String formatSize(double cacheSize) {
		if (cacheSize == 0) {
			return "0MB";
		}
		if (cacheSize > 1024) {
			return new DecimalFormat("0.00").format(cacheSize / 1024) + "GB";
		} else {
			return new DecimalFormat("0.00").format(cacheSize) + "MB";
		}
	}

}
