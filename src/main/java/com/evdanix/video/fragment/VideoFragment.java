/*
 * Shows a course's chapters and lectures as a list with pinned chapter headers, loading the course
 * from a local cache first and then from one of two network APIs. onCreateView binds views and
 * calls loadLocalCourse, which builds the list from cache and starts a silent refresh, or a
 * visible load when nothing is cached. A successful network save rebuilds the list through
 * buildChapterList and reconciles stored downloads in syncDownloads. buildChapterList fills the
 * shared lectures, chapterTitles and chapterPositions lists, which LectureAdapter and the item
 * click listener both index by list position. A continue banner replays the last play record, and
 * result code 2 from a launched activity can open a share dialog.
 */
package com.evdanix.video.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdanix.video.R;
import com.evdanix.video.StudyActivity;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.config.AppConfig;
import com.evdanix.video.api.ApiFactory;
import com.evdanix.onlineconfig.retrofit.BaseModle;
import com.evdanix.video.bean.DownLoadCourse;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.bean.PlayRecords;
import com.evdanix.video.bean.PlayState.PlayStateChapterByUser;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.bean.Video.Chapters;
import com.evdanix.video.bean.Video.Course;
import com.evdanix.video.bean.Video.Lecture;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.db.DownloadCourseDao;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.db.LectureDbManager;
import com.evdanix.video.db.PlayRecordDao;
import com.evdanix.video.db.PlayStateDao;
import com.evdanix.video.db.LectureDbManager;
import com.evdanix.video.db.VideoDownloadDao;
import com.evdanix.video.download.DownloadManager;
import com.evdanix.video.utils.AddVideoChecker;
import com.evdanix.video.utils.FileUtils;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.utils.ToastUtils;
import com.evdanix.video.utils.ActivityLauncher;
import com.evdanix.video.view.PinnedSectionListView;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement ChapterHost; onAttach enforces this when the fragment is
 * attached.
 */
public class VideoFragment extends RxFragment {

	private ListView listView;

	private VideoDownloadDao videoDao;

	private DownloadCourseDao downloadCourseDao;

	private LectureAdapter adapter;

	/**
	 * Total real lectures across all chapters, header rows excluded; set in buildChapterList and
	 * read by getCount.
	 */
	private int lectureCount;

	/**
	 * Rows in list order, so index equals list position: when chapter names are shown, one
	 * placeholder per chapter header followed by that chapter's lectures.
	 */
	private List<Lecture> lectures ;

	private List<Chapters> chapters;

	/**
	 * For chapter i, the list position of the header of chapter i+1, stored as i + 1 + running
	 * lecture total; the first header is always position 0 and is not stored here.
	 */
	private List<Integer> chapterPositions;

	/**
	 * Header texts, one per chapter, numbered from 1.
	 */
	private List<String> chapterTitles;

	public Course course;

	private UserVideoInfo userInfo;

	private ProgressDialog loadingDialog;

	private ImageView connErrorImage;

	private AlertDialog dialog;

	private TextView tv_whereStudy;

	private RelativeLayout rl_xuanfu;

	/**
	 * Last play record behind the continue banner; reloaded by refreshPlayRecord.
	 */
	PlayRecords record;
	/**
	 * Ids captured from stored user info in onCreate; zero counts as unset, and onResume writes
	 * back only non-zero values.
	 */
	private int dicCodeId = 0;
	private int courseId = 0;//课程id
	private Activity activity;
	private ChapterHost hostCallback;

	/**
	 * Main-thread handler handed to the share call; the only code it acts on is 0x888, which shows
	 * a fixed long toast.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0x888:
					Toast.makeText(activity.getApplicationContext(), "目前您的微信版本过低或未安装微信，需要安装微信才能使用", Toast.LENGTH_LONG).show();
					break;
			}

		}
	};

	//切到非WiFi网络时提示
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to connectivity broadcasts and warns when the active network is
			// available but its type name is not WIFI; no active network shows nothing.
			if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
				if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()
						&& !"WIFI".equals(activeNetworkInfo.getTypeName())) {
					ToastUtils.showToast(activity, getString(R.string.allow234_warn4), 1);
				}
			}
		}
	};

	public CourseListener courseListener;

	//回调给传入Activity
	public interface ChapterHost {
		/**
		 * Called at the end of every buildChapterList run, after the adapter has been refreshed.
		 */
		void onChaptersChanged();
	}

	public interface CourseListener {
		/**
		 * Fired from buildChapterList only when the cached course and its title are non-null; a
		 * listener set later is not called back for an earlier build.
		 */
		void onCourseLoaded(Course course);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		try {
			// The cast fails at attach time, so a host without ChapterHost crashes here rather
			// than when chapters load.
			hostCallback = (ChapterHost) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取用户信息
		userInfo = LectureDbManager.getInstance().getUserVideoInfo(activity);
		chapters = new ArrayList<>();
		// Keep the ids as they were when the fragment was created, so onResume can put them back.
		courseId = userInfo.getCourseId();
		dicCodeId = userInfo.getDicCodeId();
	}


	@Override
	public void onPause() {
		// Clears the global download listener while paused; onResume installs a new one bound to
		// this adapter.
		DownloadManager.setGlobalListener(null);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Reload user info, restore the ids captured in onCreate and persist them, so stored user
		// info again matches this fragment's course.
		userInfo = LectureDbManager.getInstance().getUserVideoInfo(activity);

		//恢复科目和课程id
		if (courseId != 0) userInfo.setCourseId(courseId);
		if (dicCodeId != 0) userInfo.setDicCodeId(dicCodeId);
		LectureDbManager.getInstance().saveUserVideoInfo(userInfo, activity);

		DownloadManager.setGlobalListener(new DownloadManager.DownloadStateListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess() {
				// Only a finished download redraws rows, which moves cache labels from downloading
				// to offline; progress callbacks are ignored.
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onFailure() {
			}
		});

		// Re-read the last play record and repaint rows so the banner and cache labels reflect
		// changes made while paused.
		refreshPlayRecord();

		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent, so the layout root's own layout params are not applied.
		View view = inflater.inflate(R.layout.viewpager_video, null);
		// Both DAOs must exist before loadLocalCourse, because list rows read cache state from
		// videoDao and syncDownloads uses both.
		videoDao = new VideoDownloadDao(activity);
		downloadCourseDao = new DownloadCourseDao(activity);
		//视图初始化
		bindViews(view);
		//本地数据加载
		loadLocalCourse();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// Dismiss any loading dialog so it does not outlive the fragment.
		dismissLoading();
		super.onDestroy();
	}

	private void bindViews(View view) {
		tv_whereStudy = (TextView) view.findViewById(R.id.tv_whereStudy);
		rl_xuanfu = (RelativeLayout) view.findViewById(R.id.rl_xuanfu);
		connErrorImage = (ImageView) view.findViewById(R.id.conn_error_img);
		listView = (ListView) view.findViewById(R.id.lv_new_video);

		// Empty lists give the adapter something to read before the first build.
		lectures = new ArrayList<Lecture>();
		chapterTitles = new ArrayList<>();
		chapterPositions = new ArrayList<>();
		//显示加载
		showLoading(null);
		// The retry image starts hidden and appears only when a visible load fails.
		connErrorImage.setVisibility(View.GONE);
		setRetryClickListener();
	}

	private void setRetryClickListener() {
		connErrorImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry runs a visible load only when the network is up; otherwise it just toasts
				// and leaves the error image showing.
				Boolean isNetWorkOk = NetworkUtils2.isNetworkAvailable(activity);
				if (isNetWorkOk) {
					//网络OK
					showLoading(null);
					connErrorImage.setVisibility(View.GONE);
					//去网络获取最新数据
					loadCourseFromNetwork(false);
				} else {
					ToastUtils.showToast(activity, activity.getResources().getString(R.string.ssx_no_net), 0);
				}
			}
		});
	}

	private void loadLocalCourse() {
		//从缓存获取课程
		course = LectureCache.getInstance().getCourse(activity, userInfo.getDicCodeId(), userInfo.getCourseId());
		// A cache hit shows the list at once and refreshes silently; a miss loads with the dialog
		// and the error image.
		if (course != null) {
			buildChapterList();
			//去网络加载最新数据
			loadCourseFromNetwork(true);
		} else {
			//无本地缓存
			loadCourseFromNetwork(false);
		}
	}

	public void buildChapterList() {
		// New lists are made on each build; the adapter reads the fields directly, so it picks
		// them up on the next notify.
		lectures = new ArrayList<Lecture>();
		chapterTitles = new ArrayList<>();
		chapterPositions = new ArrayList<>();
		chapters = new ArrayList<>();
		// Chapters come from the per-user lookup, while course comes from the lookup by dic code
		// id and course id.
		chapters = LectureCache.getInstance().getCourseByUser(activity, userInfo).getChapters();
		course = LectureCache.getInstance().getCourse(activity, userInfo.getDicCodeId(), userInfo.getCourseId());

		//通知课程已加载
		if (course != null && course.getTitle() != null && courseListener != null) {
			courseListener.onCourseLoaded(course);
		}

		//构建列表
		lectureCount = 0;
		// Example with headers shown and chapters of 3 and 2 lectures: lectures holds placeholder
		// 0, lectures 1-3, placeholder 4, lectures 5-6; lectureCount ends at 5, chapterPositions
		// at [4, 7], and getCount returns 5 + 2 = 7.
		for (int i = 0; i < chapters.size(); i++) {
			lectureCount += chapters.get(i).lectures.size();
			chapterPositions.add(i + 1 + lectureCount);
			chapterTitles.add("第" + (i + 1) + "章：" + chapters.get(i).chapterName);
			// When chapter names are shown, each header row gets the chapter's first lecture as a
			// placeholder, so lectures.get(position) lines up with list positions and header rows
			// can read a chapter id. An empty chapter gets an empty placeholder lecture.
			if (null != userInfo && userInfo.isShowChapterName()) {
				if (chapters.get(i).lectures.size() > 0)
					lectures.add(chapters.get(i).lectures.get(0));
				else
					lectures.add(new Lecture());
			}
			lectures.addAll(chapters.get(i).lectures);
		}

		// The adapter reads the fields directly, so an existing one needs only a notify.
		if (null == adapter) {
			connErrorImage.setVisibility(View.GONE);
			adapter = new LectureAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// Dismissing here ends a visible load; click listeners are set after the lists exist, and
		// later builds simply replace them.
		dismissLoading();
		adapter.notifyDataSetChanged();
		hostCallback.onChaptersChanged();
		refreshPlayRecord();
		setItemClickListeners();
	}

	public void setItemClickListeners() {
		//单个列表项点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With headers shown, position 0 and every stored header position are header rows
				// and do nothing.
				if (userInfo != null && userInfo.isShowChapterName()) {
					if (position == 0) {
						return;
					}
					for (int i = 0; i < chapterPositions.size(); i++) {
						if (chapterPositions.get(i) == position)
							return;
					}
				}
				//友盟统计点击事件
				MobclickAgent.onEvent(activity, "video_play");
				// Without headers, position maps straight to a lecture, since lectures then holds
				// only real lectures.
				Lecture lecture = lectures.get(position);

				if (LectureCache.getInstance().findLecture(lecture, activity) != null) {
					//找到课节才播放
					ActivityLauncher.startVideoPlay(VideoFragment.this, VideoPlayActivity.class, course, 0, lecture, null, 0L);
				}
			}
		});

		//继续学习按钮
		rl_xuanfu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//上次学到
				if (record != null && userInfo != null) {
					//友盟
					MobclickAgent.onEvent(activity, "goon", "首页-轮播视频-继续学习");
					// Rebuilds a minimal lecture from the record's stored ids and name; the
					// record's dic code id goes into the lecture's course id field.
					Lecture lecture = new Lecture();
					lecture.setId(record.getId1());
					lecture.setCourseId(record.getDicCodeId());
					lecture.setLsVideoId(record.getLsvu());
					lecture.setLsUuId(record.getLsuu());
					lecture.setLectureName(record.getVideoName());
					//从数据库获取课程
					Course course = LectureCache.getInstance().getCourse(activity, userInfo.getDicCodeId(), userInfo.getCourseId());
					if (course != null) {
						// Playback starts from the record's saved progress, whereas list clicks
						// pass 0.
						ActivityLauncher.startVideoPlay(activity, VideoPlayActivity.class, course, 0, lecture, null, record.getPlay_progress());
					}
				}
			}
		});

	}

	private void refreshPlayRecord() {
		// Cleared first so a missing record leaves no stale text.
		tv_whereStudy.setText("");
		//获取本地最近记录
		record = PlayRecordDao.getInstance().getLastRecord(activity);
		if (null != record) {
			tv_whereStudy.setText("已学到:" + record.getVideoName());
			rl_xuanfu.setVisibility(View.VISIBLE);
		} else {
			rl_xuanfu.setVisibility(View.GONE);
		}
	}

	public void showLoading(String s) {

		// 屏蔽Home键,搜索键
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Home and Search are consumed; Back still cancels because the dialog stays
				// cancelable.
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};

		// A dialog that is already showing is dismissed and replaced, so repeated calls never
		// leave two loading dialogs on screen.
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = new ProgressDialog(activity, R.style.MyDialog);

		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setIndeterminate(false);
		loadingDialog.setOnKeyListener(keyListener);
		loadingDialog.setCancelable(true);
		loadingDialog.show();

		// The custom view is set after show(), since an AlertDialog-based dialog installs its own
		// content when first shown and would replace a view set earlier.
		View v = View.inflate(activity, R.layout.dialog_loading_process, null);
		loadingDialog.setContentView(v);

		// A null or empty message falls back to the default loading text.
		if ( null != s && ! s.equals("") ) {
			TextView tx = (TextView)v.findViewById(R.id.tv_show);
			tx.setText(s);
		} else {
			TextView tx = (TextView)v.findViewById(R.id.tv_show);
			tx.setText("加载中...");
		}
	}

	public void dismissLoading() {
		// A dialog that is not showing stays referenced; the next showLoading replaces it.
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Replaces any adapter made by a cache-hit build during onCreateView; both read the same
		// fields, so the rows are identical.
		adapter = new LectureAdapter();
		listView.setAdapter(adapter);
	}

	// 异步加载数据
	public void loadCourseFromNetwork(final boolean isSilent) {
		// isSilent marks a background refresh: no dialog, and failures never show the retry image.
		final Boolean isNetWorkOk = NetworkUtils2.isNetworkAvailable(activity);
		if (isNetWorkOk) {
			// Dialog loading
			if (!isSilent) showLoading(null);
			Observable<BaseModle<Video>> videoObservable;
			// AppConfig.apiType chooses between the two endpoints; both are queried with the
			// current course id.
			if (AppConfig.apiType == 1) {
				videoObservable = ApiFactory.getMainApi(getContext()).getCourseLectures(userInfo.getCourseId());
			} else {
				videoObservable = ApiFactory.getRuhangApi(getContext()).playCourse(userInfo.getCourseId());
			}
			// Work runs on the io scheduler and results arrive on the main thread; bindToLifecycle
			// ends the stream with the fragment, so callbacks do not reach destroyed views.
			videoObservable.subscribeOn(Schedulers.io())
					.compose(this.<BaseModle<Video>>bindToLifecycle())
					.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModle<Video>>() {

				private void handleResult(BaseModle<Video> result) {
					if (result.getResInfo() != null && activity != null) {
						// Copies the course image into coverUrl before saving; syncDownloads later
						// compares that cover with the stored download cover.
						result.getResInfo().getCourse().setCoverUrl(result.getResInfo().getCourse().getImage());
						boolean saved = LectureCache.getInstance().saveCourse(activity, result.getResInfo());

						if (saved) {
							// If the last record's lecture no longer belongs to any chapter of the
							// saved course, a new record is created from the current user ids and
							// the banner is reloaded.
							PlayRecords record = PlayRecordDao.getInstance().getLastRecord(activity);
							if (record != null) {
								if (LectureCache.getInstance().findChapter(activity, record.getId1()) == null) {
									//找不到当前的章
									PlayRecordDao.getInstance().createRecord(activity, userInfo.getSkuId(), userInfo.getCourseId(), userInfo.getDicCodeId());
									refreshPlayRecord();
								}
							}
						}
						// A silent refresh rebuilds only when the save succeeded; a visible load
						// always rebuilds, which also dismisses its dialog.
						if (!isSilent || saved) {
							buildChapterList();
						}
						syncDownloads();
					} else if (!isSilent) {
						// A null payload is handled like a failed visible load.
						connErrorImage.setVisibility(View.VISIBLE);
						dismissLoading();
					}
				}

				@Override
				public void onSubscribe(@NonNull Disposable d) {
				}

				@Override
				public void onNext(BaseModle<Video> result) {
					handleResult(result);
				}

				@Override
				public void onError(Throwable e) {

					// The dialog is dismissed even on a silent failure, in case another load had
					// shown it.
					dismissLoading();
					if (!isSilent) {
						//显示网络错误图，可点击重试
						connErrorImage.setVisibility(View.VISIBLE);
						dismissLoading();
					}
				}

				@Override
				public void onComplete() {
				}
			});

		} else {
			// Offline, a silent refresh does nothing and a visible one shows the retry image.
			if (!isSilent) {
				connErrorImage.setVisibility(View.VISIBLE);
				dismissLoading();
			}
		}
	}

	private void syncDownloads() {
		// A dic code id of -1 means downloads are keyed by course id instead; both branches do the
		// same work.
		if (userInfo.getDicCodeId() != -1) {
			// The synced flag makes this reconciliation run once per dic code rather than on every
			// refresh.
			if (!downloadCourseDao.isDicCodeSynced(userInfo.getDicCodeId())) {
				List<DownLoadVideo> items = videoDao.findByDicCode(userInfo.getDicCodeId());
				for (DownLoadVideo item : items) {
					// A downloaded video whose chapter still exists gets fresh chapter data and
					// lecture status; otherwise its file and its row are removed.
					int lectureStatus = LectureCache.getInstance().getLectureStatus(item.getDuiaId(), activity);
					Chapters chapter = LectureCache.getInstance().findChapter(activity, item.getDuiaId());
					if (chapter != null) {
						//章还在，保存最新状态
						videoDao.updateChapter(item.getDuiaId(), chapter, lectureStatus);
					} else {
						//章没了，删除
						FileUtils.deleteFile(videoDao.getSavePath(item.getDuiaId()));
						videoDao.removeVideo(item.getDuiaId(), userInfo.getDicCodeId());
					}
				}
				downloadCourseDao.setDicCodeSynced(userInfo.getDicCodeId(), true);
			}
		} else {
			if (!downloadCourseDao.isCourseSynced(userInfo.getCourseId())) {
				List<DownLoadVideo> items = videoDao.findByCourseId(userInfo.getCourseId());
				for (DownLoadVideo item : items) {
					int lectureStatus = LectureCache.getInstance().getLectureStatus(item.getDuiaId(), activity);
					Chapters chapter = LectureCache.getInstance().findChapter(activity, item.getDuiaId());
					if (chapter != null) {
						videoDao.updateChapter(item.getDuiaId(), chapter, lectureStatus);
					} else {
						FileUtils.deleteFile(videoDao.getSavePath(item.getDuiaId()));
						videoDao.removeByCourseId(item.getDuiaId(), userInfo.getCourseId());
					}
				}
				downloadCourseDao.setCourseSynced(userInfo.getCourseId(), true);
			}
		}

		//在下载时记录下的课程封面如果没有更新过，及时更新
		DownLoadCourse downloadCourse = null;
		// The stored download cover is overwritten only when the cached course has a non-null
		// cover that differs from it.
		if (userInfo.getDicCodeId() != -1) {
			downloadCourse = downloadCourseDao.getCourseByDicCode(userInfo.getDicCodeId());
		} else {
			downloadCourse = downloadCourseDao.getCourseById(userInfo.getCourseId());
		}

		if (downloadCourse != null) {
			if (userInfo.getDicCodeId() != -1) {
				Course course = LectureCache.getInstance().getCourseByDicCode(activity, userInfo.getDicCodeId());
				if (course != null && course.getCoverUrl() != null
						&& !course.getCoverUrl().equals(downloadCourse.getPicpath())) {
					downloadCourseDao.updateCover(userInfo.getDicCodeId(), course.getCoverUrl());
				}
			} else {
				Course course = LectureCache.getInstance().getCourseById(activity, userInfo.getCourseId());
				if (course != null && course.getCoverUrl() != null &&
						!course.getCoverUrl().equals(downloadCourse.getPicpath())) {
					downloadCourseDao.updateCover(userInfo.getCourseId(), course.getCoverUrl());
				}
			}
		}
	}

	/**
	 * List adapter class. Merges title items (chapter) and content items (lectures).
	 */
	private class LectureAdapter extends BaseAdapter implements
			PinnedSectionListView.PinnedSectionListAdapter {

		private LayoutInflater inflater;

		public LectureAdapter() {
			super();
			inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Each chapter adds one header row when chapter names are shown.
			if (null != userInfo && userInfo.isShowChapterName()) {
				return lectureCount + chapterTitles.size();
			} else return lectureCount;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is a header, at position 0 or a stored header position, and type 1 is a
			// lecture; the pinned list pins type 0.
			if (null != userInfo && userInfo.isShowChapterName()) {
				if (position != 0) {
					for (int i = 0; i < chapterPositions.size(); i++) {
						if (position == chapterPositions.get(i))
							return 0;
					}
					return 1;
				}
				return 0;
			} else return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == 0;
		}

		@Override
		public Object getItem(int position) {
			// Valid for header rows too, because lectures holds a placeholder at each header
			// position.
			return lectures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TitleHolder titleHolder = null;
			ItemHolder itemHolder = null;
			int type = getItemViewType(position);
			// Holders are cached in view tags; ListView recycles views per view type, so the tag
			// matches the type.
			if (convertView == null) {
				switch (type) {
					case 0:
						titleHolder = new TitleHolder();
						convertView = inflater.inflate(R.layout.video_title_lv_item, parent, false);
						titleHolder.titleText = (TextView) convertView.findViewById(R.id.tv_video_title);
						titleHolder.expandIcon = (ImageView) convertView.findViewById(R.id.iv_show_chapter);
						convertView.setTag(titleHolder);
						break;
					case 1:
						itemHolder = new ItemHolder();
						convertView = inflater.inflate(R.layout.video_lv_item, parent, false);
						itemHolder.lectureTitle= (TextView) convertView.findViewById(R.id.tv_video_title);
						itemHolder.itemImage= (ImageView) convertView.findViewById(R.id.itemImage);
						itemHolder.stateIcon= (ImageView) convertView.findViewById(R.id.itemImageState);
						itemHolder.cacheStateText= (TextView) convertView.findViewById(R.id.tv_show_videoCacheState);
						itemHolder.infoText= (TextView) convertView.findViewById(R.id.tv_item);
						itemHolder.sizeText= (TextView) convertView.findViewById(R.id.tv_videoitem_size);
						convertView.setTag(itemHolder);
						break;
				}
			} else {
				switch (type) {
					case 0:
						titleHolder = (TitleHolder) convertView.getTag();
						break;
					case 1:
						itemHolder= (ItemHolder) convertView.getTag();
						break;
				}
			}

			switch (type) {
				case 0:

					// The header at position 0 shows the first title; a header at
					// chapterPositions[i] shows title i+1, since that list stores where the next
					// chapter starts.
					if(position == 0){
						String title = chapterTitles.get(0);
						//章标题
						titleHolder.titleText.setText(title);
					}else{
						for(int i = 0; i<chapterPositions.size(); i++){
							if(position == chapterPositions.get(i)){
								String title = chapterTitles.get(i+1);
								titleHolder.titleText.setText(title);
							}
						}
					}

					//显示/隐藏章图标
					if (userInfo.getUserId() > 0) {
						// The chapter id is read from this header's placeholder lecture, and the
						// icon shows only when the chapter's finished flag equals 1.
						PlayStateChapterByUser chapter = PlayStateDao.getInstance().getChapterState(activity, lectures.get(position).getChapterId());
						if (chapter != null) {
							//章内全部课听完才显示
							if (chapter.getIsSeeFinish() == 1)
								titleHolder.expandIcon.setVisibility(View.VISIBLE);
							else
								titleHolder.expandIcon.setVisibility(View.GONE);
						}
						else titleHolder.expandIcon.setVisibility(View.GONE);
					} else {
						//无用户时不显示
						titleHolder.expandIcon.setVisibility(View.GONE);
					}
					break;
				case 1:


					// Lecture rows read name, length, study count and size from the lecture at
					// this position.
					String lectureTitle = lectures.get(position).lectureName;
					course.getAuthorName();
					String videoLength=lectures.get(position).videoLength;
					int studyNum=lectures.get(position).getStudyNum();
					//课节名称
					itemHolder.lectureTitle.setText(lectureTitle);
					//时长和学习人数
					itemHolder.infoText.setText(videoLength+" | "+studyNum+"人学习");


					String videoSize = lectures.get(position).videoSize;
					// Size gets an M suffix; a null or empty size clears the text so recycled rows
					// show nothing stale.
					if(null != videoSize && !videoSize.equals("")){
						itemHolder.sizeText.setText(videoSize+"M");
					}
					else itemHolder.sizeText.setText("");

					// The play icon is reset first because a recycled row may still carry the
					// offline icon.
					itemHolder.itemImage.setImageResource(R.drawable.video_bofang2x);


					// An empty state or 1 hides the label, true means fully offline and swaps the
					// icon, false means downloading; any other value leaves the label as the
					// recycled view had it.
					String state = videoDao.getCacheState(lectures.get(position).id);
					if (TextUtils.isEmpty(state) || "".equals(state) ||"1".equals(state)) {
						itemHolder.cacheStateText.setVisibility(View.INVISIBLE);
					}else if ("true".equals(state)) {
						itemHolder.cacheStateText.setVisibility(View.VISIBLE);
						itemHolder.cacheStateText.setBackgroundResource(R.drawable.cache_state_bg);
						itemHolder.cacheStateText.setText("已离线");
						//换按钮样式
						itemHolder.itemImage.setImageResource(R.drawable.yilixian2x);
						itemHolder.stateIcon.setVisibility(View.GONE);
					}else if ("false".equals(state)) {
						itemHolder.cacheStateText.setVisibility(View.VISIBLE);
						itemHolder.cacheStateText.setBackgroundResource(R.drawable.cache_state_dowing_bg);
						itemHolder.cacheStateText.setText("离线中");
					}
					break;
			}
			return convertView;
		}
	}

	private class TitleHolder {
		TextView titleText;
		ImageView expandIcon;
	}

	private class ItemHolder{
		TextView lectureTitle,infoText, sizeText,cacheStateText;
		ImageView itemImage,stateIcon;
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 is handled, and the share dialog opens only when data is present and
		// StudyActivity.canShare is the string true.
		switch (resultCode){
			case 2:
				if(null != data){
					//分享
					if("true".equals(StudyActivity.canShare))
						showShareDialog(data.getStringExtra("chaptername"));
				}
				break;
		}
	}

	private void showShareDialog(String chaptername) {
		if (activity == null)
			return;
		// The dialog is created once and reused; its content view is inflated again and set after
		// show() on each call.
		if(dialog == null)
			dialog = new AlertDialog.Builder(activity).create();
		dialog.setCanceledOnTouchOutside(true);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_gotoshare, null);
		dialog.show();
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		final TextView cancel = (TextView) v.findViewById(R.id.tv_dialog_cancel);
		TextView send = (TextView) v.findViewById(R.id.tv_dialog_ok);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The shared link is built from the course title and the courseId captured in
				// onCreate; mHandler is passed along, and its only handled code is 0x888.
				NetworkUtils2.shareLink(activity.getApplicationContext(), "【最新高清】《"+course.getTitle()+"》",
						"http://www.videocourse.example/mobile/showCourse/"+courseId+"?appType="+AddVideoChecker.getInstance().getAppType(activity),
						mHandler);
			}
		});
	}

	/**
	 * Set before the first build to receive onCourseLoaded; with no listener the callback is
	 * skipped.
	 */
	public void setCourseListener(CourseListener courseListener) {
		this.courseListener = courseListener;
	}
}
