/*
 * Shows the unfinished downloads held by a shared DownloadManager. It lets the user pause, retry
 * or bulk start and stop entries, and in edit mode select and delete them. initParams gets the
 * manager, context and storage choice, initViews binds the widgets, initListeners builds the
 * adapter and item handling, and initData routes button taps to onClick. Each row's
 * DownloadItemHolder is reached from the download's request callback through a WeakReference, so
 * progress events redraw that row. A failed entry is retried by requesting a video URL on one
 * node, falling back once to the other node, before startDownload resumes it.
 */
package com.evdanix.video.download;

import android.content.Context;
import android.os.Bundle;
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
import com.evdanix.video.base.BaseFragment;
import com.evdanix.onlineconfig.retrofit.BaseModle;
import com.evdanix.video.bean.Video;
import com.evdanix.video.bean.VideoUrlBean;
import com.evdanix.video.cache.NewHasCacheFragment;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.db.VideoDownloadDao;
import com.evdanix.video.download.rx.RxBus;
import com.evdanix.video.utils.CacheSizeUtils;
import com.evdanix.video.utils.FileUtils;
import com.evdanix.video.utils.NetStorageUtils;
import com.evdanix.video.utils.NetworkUtils;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.utils.PrefUtils;
import com.evdanix.video.utils.ToastUtils;
import com.evdanix.video.utils.WifiUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/***
 * 下载列表 更新页
 */
@NBSInstrumented
public class NewDownloadFragment extends BaseFragment{

	public LinearLayout actionBarBack;
	public TextView selectAllText;
	public TextView removeText;
	public TextView startAllText;
	public TextView stopAllText;

	public ListView downloadList;

	private LinearLayout editLayout;

	private RelativeLayout selectAllLayout;//全选布局
	private RelativeLayout deleteLayout;//删除布局

	private ImageView selectAllIcon;//全选图标

 	private DownloadAdapter adapter;

	private DownloadManager downloadManager;

	/**
	 * Read once in initParams. It selects the SD-card download directory in onResume and the
	 * SD-card free and total figures in updateCacheSize.
	 */
	public boolean useSdCard = false;//是否使用SD卡

 	/**
 	 * Toggled by the select-all button and recomputed by item taps in edit mode. It decides
 	 * whether the select-all control shows the cancel label or the select-all label.
 	 */
 	private boolean allSelected;//是否全选

	/**
	 * A net tally rather than a plain count. Each item tap resets it to 0, then adds 1 for every
	 * selected entry and subtracts 1 for every unselected one. With 4 entries and 3 selected it
	 * ends at 2.
	 */
	private int selectedCount = 0;//记录选中的个数

	private TextView cacheSizeText;//已缓存
 	private ProgressBar footProgress;
	private VideoDownloadDao dbManager;
	/**
	 * A new popup is built each time showDeleteDialog runs, and both of its buttons dismiss it
	 * through this field.
	 */
	private PopupWindow deletePopup = null;
	private RelativeLayout allLayout;
	/**
	 * Told that edit mode has ended when a deletion empties the list; when it is null, that
	 * notification is skipped.
	 */
	private NewHasCacheFragment.OnDeleteListener cacheListener;



	@Override
	public int getLayoutId() {
		return R.layout.fragment_download;
	}
	@Override
	public void initParams() {
		// Every other method reads the context from this field, so initParams has to run before
		// them.
		this.context = getActivity();
		downloadManager = DownloadService.getDownloadManager(context);
		useSdCard = NetStorageUtils.isUseSdCard(context);
		dbManager = new VideoDownloadDao(context);
		// The node number used for URL requests. switchNodeAndDownload asks either this node or
		// the other one (1 or 2).
		dataResult = downloadManager.getDataRes(context);

	}
	@Override
	public void onResume(){
		super.onResume();
		// The returned directory paths are discarded here. The calls run only while storage is
		// mounted, and the SD-card variant runs only when useSdCard is set.
		if (NetStorageUtils.isStorageMounted()) {
			CacheSizeUtils.getDownloadDir(context, (Video.Lecture) null);
			if (useSdCard) {
				CacheSizeUtils.getDownloadDir(context, null, true);
			}
		}

		MobclickAgent.onPageStart("DownloadActivity");
		MobclickAgent.onResume(context);

	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DownloadActivity");
		MobclickAgent.onPause(context);
	}
	@Override
	public void initViews(View view, Bundle bundle) {
		//我的缓存界面初始化
		cacheSizeText =  (TextView)view.findViewById(R.id.cache_size_text);
		footProgress = (ProgressBar) view.findViewById( R.id.foot_progress);
		editLayout = (LinearLayout) view.findViewById(R.id.edit_ll);
		downloadList = (ListView) view.findViewById( R.id.lv_download);
		actionBarBack = (LinearLayout) view.findViewById( R.id.action_bar_back);
		selectAllText = (TextView) view.findViewById( R.id.select_all_tv);
		removeText = (TextView) view.findViewById( R.id.download_remove_tv);
		startAllText = (TextView) view.findViewById( R.id.start_all);
		stopAllText = (TextView) view.findViewById( R.id.stop_all);

		selectAllLayout = (RelativeLayout) view.findViewById( R.id.rl_select_all);
		deleteLayout = (RelativeLayout) view.findViewById( R.id.rl_delete);

		selectAllIcon = (ImageView) view.findViewById( R.id.iv_allselected);
		bottomLine = (ImageView) view.findViewById( R.id.iv_line_bottom);
		allLayout = (RelativeLayout) view.findViewById(R.id.rl_all);
	}

	/**更新缓存大小显示
	 *
	 */
	private void updateCacheSize(){
		// When storage is unmounted, the label is blanked and the progress bar is left as it was.
		if (NetStorageUtils.isStorageMounted()) {
			if (useSdCard) {
			}
			//获取存储空间
			String total = NetStorageUtils.getTotalSize(context);
			String free = NetStorageUtils.getFreeSize(context);
			boolean available = NetworkUtils.isSdCardAvailable(context);

			// The SD-card info string is split on "-", with free space first and total second.
			// These values replace the internal-storage figures only when the SD card is chosen
			// and available.
			if (useSdCard && available) {
				String sdStorage = NetStorageUtils.getSdStorageInfo(NetStorageUtils.getSdCardPath(context));
				if (!TextUtils.isEmpty(sdStorage)) {
					free = sdStorage.split("-")[0];
					total = sdStorage.split("-")[1];
				}
			}

			// The cache size is in megabytes, because formatSize treats its argument as MB. The
			// first download's progress is added after two integer divisions by 1024, so partial
			// megabytes are dropped: 5,500,000 becomes 5.
			double cache = CacheSizeUtils.getCacheSize(context);
			if (downloadManager.getDownloadCount() > 0) {
				if (downloadManager.getDownloadInfo(0) != null) {
					cache += downloadManager.getDownloadInfo(0).getProgress() / 1024 / 1024;
				}
			}
			String cacheFormat = formatSize(cache);
			if (cacheFormat.equals("0.0Byte(s)")) {
				cacheSizeText.setText("已缓存0MB," + "剩下" + free + "可用");
			}else{
				cacheSizeText.setText("已缓存" + cacheFormat + "," + "剩下" + free + "可用");
			}



			// Sizes are multiplied by 100 so that two decimals survive the int cast. When the
			// total is in G but the cache is in M, the max is also multiplied by 1024 so both
			// sides are in hundredths of a MB. Example: "32G" total and "500.00MB" cache give max
			// 3276800 and progress 50000. Totals in any other unit leave the bar untouched.
			if (total.contains("G")) {//说明总内存是G为单位
				if (cacheFormat.contains("G")) {
					footProgress.setMax((int)( Double.parseDouble(total.split("G")[0])*100 ));
					footProgress.setProgress((int) (Double.parseDouble(cacheFormat.split("G")[0])*100));
				}else if (cacheFormat.contains("M")) {
					footProgress.setMax((int)( Double.parseDouble(total.split("G")[0])*100 )*1024 );
					footProgress.setProgress((int) (Double.parseDouble(cacheFormat.split("M")[0])*100));
				}else if (cacheFormat.contains("K") ) {
					footProgress.setMax((int)( Double.parseDouble(total.split("G")[0])*100 )*1024*1024 );
					footProgress.setProgress((int) (Double.parseDouble(cacheFormat.split("K")[0])*100));
				}
			}else if (total.contains("M")) {
				if (cacheFormat.contains("M")) {
					footProgress.setMax((int)( Double.parseDouble(total.split("M")[0])*100 ));
					footProgress.setProgress((int) (Double.parseDouble(cacheFormat.split("M")[0])*100));
				}else if (cacheFormat.contains("K")) {
					footProgress.setMax((int)( Double.parseDouble(total.split("M")[0])*100 )*1024 );
					footProgress.setProgress((int) (Double.parseDouble(cacheFormat.split("K")[0])*100));
				}
			}
		}else{
			cacheSizeText.setText("");
		}
	}
	@Override
	public void initListeners() {
		// The adapter is created here, so holders and callbacks that call
		// adapter.notifyDataSetChanged depend on initListeners having run.
		adapter = new DownloadAdapter(context);
		downloadList.setAdapter(adapter);
		//为每一条数据设置监听：1. 查看是不是处于编辑状态，编辑状态下点一条改变状态，非编辑状态下点一条操作该条
		downloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				 // The tally below is rebuilt from scratch on every tap.
				 selectedCount = 0;
				DownloadInfo downloadInfo = downloadManager.getDownloadInfo(position);
				//处于编辑状态下点一条改变状态
				if (editLayout.getVisibility() == View.VISIBLE) {//在这个布局下
					if (downloadInfo.getSelected() == 1) {//这条数据选中，再设为没选中
						downloadInfo.setSelected(0);
					}else {//这条数据没选中，再设为选中
						downloadInfo.setSelected(1);
					}
					//查验全选图标也要对应的变化
					//1.遍历数据源，就开始记录选中的个数
					List<DownloadInfo> downloadInfoList =	 downloadManager.getDownloadsOfDefaultType();
					// After the loop, the tally equals the entry count only when every entry is
					// selected. It equals minus the count when none are: with 4 entries, all
					// selected gives 4 and none gives -4.
					for ( DownloadInfo downloadInfof : downloadInfoList) {
						if (downloadInfof.getSelected() == 1) {
							selectedCount += 1;
						}else {
							selectedCount -= 1;
						}
					}
					//已选中的等于数据源的个数
					if (selectedCount > 0 && selectedCount == adapter.getCount() ) {
						allSelected = true;
						//判断全选图标是该修改为全选还是取消
						if (allSelected) {//改为取消
							selectAllText.setText("取消");
							selectAllIcon.setImageResource(R.drawable.dquancuan_13x);
							List<DownloadInfo> downloadInfoList2 =		 downloadManager.removeFinishedDownloads();
							for ( DownloadInfo downloadInfo2 : downloadInfoList2) {
								downloadInfo2.setSelected(1);
							}
						}else {//改为全选
							selectAllText.setText("全选");
							selectAllIcon.setImageResource(R.drawable.dquancuan_23x);
							List<DownloadInfo> downloadInfoList2 =		 downloadManager.removeFinishedDownloads();
							for ( DownloadInfo downloadInfo2 : downloadInfoList2) {
								downloadInfo2.setSelected(0);
							}
						}
					}else if (selectedCount < 0 &&Math.abs(selectedCount) == adapter.getCount()){
						allSelected = false;
						if (selectedCount > 0) {//改为取消
							selectAllText.setText("取消");
							selectAllIcon.setImageResource(R.drawable.dquancuan_13x);
							List<DownloadInfo> downloadInfoList2 =		 downloadManager.removeFinishedDownloads();
							for ( DownloadInfo downloadInfo2 : downloadInfoList2) {
								downloadInfo2.setSelected(1);
							}
						}else {//改为全选
							selectAllText.setText("全选");
							selectAllIcon.setImageResource(R.drawable.dquancuan_23x);
							List<DownloadInfo> downloadInfoList2 =		 downloadManager.removeFinishedDownloads();
							for ( DownloadInfo downloadInfo2 : downloadInfoList2) {
								downloadInfo2.setSelected(0);
							}
						}
					}else {
						allSelected = false;
						selectAllText.setText("全选");
						selectAllIcon.setImageResource(R.drawable.dquancuan_23x);
					}
					//刷新适配器
					adapter.notifyDataSetChanged();
				}else { //非编辑状态下点一条操作该条数据
					// Outside edit mode, a tap acts on the entry's download state. Active states
					// are paused, cancelled or failed ones are retried, and SUCCESS and other
					// states do nothing.
					HttpHandler.State downloadState = downloadInfo.getState();
					switch (downloadState) {
					case WAITING:
					case STARTED:
					case LOADING:// 下载开始暂停
						try {
							downloadManager.pauseDownload(downloadInfo);
						} catch (DbException e) {
							Log.e("NewDownloadActivity", "initOpration downloadVideo Loading" + e.getMessage(), e);
						}
						adapter.notifyDataSetChanged();
						break;
					case CANCELLED:
					case FAILURE:// 下载失败
						// A retry needs a network. Unless the "is_start_234cache" preference is
						// on, it also needs Wi-Fi.
						if (!NetworkUtils2.isNetworkAvailable( context)) {
							ToastUtils.showToast( context, getResources().getString(R.string.ssx_no_net), 0);
							break;
						}else {
							// 只允许在wifi/非wifi3/4/5G下载
							if (!PrefUtils.getBoolean(context, "is_start_234cache", false)
									&& !WifiUtils.isWifi(context)) {
								ToastUtils.showToast( context, getResources().getString(R.string.connect_break),
										0);
								// The exit hook is called before this early return because the
								// call at the end of the method is skipped.
								NBSActionInstrumentation.onItemClickExit();
								return;

							}
						}
						try {
							// Only FAILURE goes through node switching. CANCELLED falls to the
							// else branch, which resumes the same download directly.
							if (downloadInfo.getState() == HttpHandler.State.FAILURE) {//   点击下载失败
								Log.e("DownloadManager", " new download activity :" + downloadInfo.isSwitchNode());
								// A switch-node value of 2 is reset to 0, the save path is rebuilt
								// for the current storage, and the download is resumed directly
								// instead of fetching a new URL.
								if(downloadInfo.isSwitchNode()==2){//二次失败
									downloadInfo.setSwitchNode(0);
									downloadInfo.setState(HttpHandler.State.WAITING);
									Video.Lecture mLecture =	 LectureCache.getInstance().queryLectureById(context, Integer.parseInt(downloadInfo.getVideoId()));
									if (!NetStorageUtils.isUseSdCard(context)) {//说明用手机存储
										// On phone storage, the path and its database row are
										// rewritten only when NetworkUtils reports external
										// storage available.
										if (NetworkUtils.isSdCardAvailable( context)) {// 外部内存可用
											String fileSavePath = CacheSizeUtils.getDownloadDir(context, mLecture) + "/" + mLecture.getId()
													+ ".mp4";
											downloadInfo.setFileSavePath(fileSavePath);
											long row = dbManager.updateSavePath(mLecture.getId(),
													fileSavePath, false);
											Log.e("DownloadManager", " new download activity row :" + row );
										}
									}else {//获取SD卡存储 外部内存可用
										String fileSavePath = CacheSizeUtils.getDownloadDir( context,
												mLecture, true)
												+ "/" + mLecture.getId()
												+ ".mp4";
										File fileF = new File(downloadInfo.getFileSavePath());
										// On the SD card, the path is rewritten only when it
										// differs from the expected one or its file is missing.
										if (!downloadInfo.getFileSavePath().equals(fileSavePath) || !fileF.exists()) {
											downloadInfo.setFileSavePath(fileSavePath);
											long row = dbManager.updateSavePath(
													mLecture.getId(), fileSavePath, true);
											Log.e("DownloadManager", " new download activity row :" + row );
										}
									}
									PrefUtils.putBoolean( context, "isShowFeedBack", false);
									// The existing handler's callback is reused when there is one,
									// so the row keeps receiving the same progress updates.
									RequestCallBack<File> downloadCallback1 = new DownloadCallback();
									if (downloadInfo.getHandler() != null) {
										downloadCallback1 = downloadInfo.getHandler().getRequestCallBack();
									}
									downloadManager.resumeDownload(downloadInfo, downloadCallback1);
								}else{//第一次失败
									// Repeated taps on the same failed video raise retryCount, and
									// a different video resets it. The first tap gives 0, so node
									// switching runs for counts 0 to 3, four taps in a row. From
									// the fifth tap on, only the state becomes WAITING.
									if (lastVideoId.equals(downloadInfo.getVideoId())) {
										retryCount++;
									}else {
										retryCount=0;
									}
									lastVideoId = downloadInfo.getVideoId();
									Log.e("NewDownloadAcctivity", "点击下载视频失败重新连接节点：");
									downloadInfo.setState(HttpHandler.State.WAITING);
									if(retryCount<=MAX_RETRY_COUNT){
										switchNodeAndDownload(downloadInfo);
									}

								}

							} else {
								// A cancelled entry is marked WAITING with switch-node 1 and
								// resumed without requesting a new URL.
								downloadInfo.setState(HttpHandler.State.WAITING);
								downloadInfo.setSwitchNode(1);
								PrefUtils.putBoolean( context, "isShowFeedBack", false);
								RequestCallBack<File> downloadCallback1 = new DownloadCallback();
								if (downloadInfo.getHandler() != null) {
									downloadCallback1 = downloadInfo.getHandler().getRequestCallBack();
								}
								downloadManager.resumeDownload(downloadInfo, downloadCallback1);
							}

						} catch (Exception e) {
							Log.e("NewDownloadActivity", "downloadVideo FAILURE " + e.getMessage(), e);
						}
						// The speed text of the tapped row is made visible before the whole list
						// redraws.
						TextView speedCeilV  = (TextView)view.findViewById(R.id.tv_download_speed);
						speedCeilV.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
				NBSActionInstrumentation.onItemClickExit();

			}
		});
		updateCacheSize();
	}
	@Override
	public void initData() {
		actionBarBack.setOnClickListener(this);
		startAllText.setOnClickListener(this);
		stopAllText.setOnClickListener(this);

		selectAllLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
	}
	/**停止所有下载
	 *
	 */
	public void stopAll(){
		try {
			downloadManager.pauseAllDownloads();
		} catch (DbException e) {
		}
	}
	/**全部开始下载
	 *
	 */
	public void startAll(View v){

		// The same network and Wi-Fi rules as a single retry apply here, and either failure stops
		// the whole batch.
		if (!NetworkUtils2.isNetworkAvailable(context)) {
			ToastUtils.showToast( context, getResources().getString(R.string.ssx_no_net), 0);
			return;
		}
		if (!PrefUtils.getBoolean(context, "is_start_234cache", false)
				&& !WifiUtils.isWifi(context)) {
			ToastUtils.showToast( context, getResources().getString(R.string.connect_break), 0);
			return;
		}
		List<DownloadInfo> downloadInfoList = downloadManager.removeFinishedDownloads();
		for (DownloadInfo downloadInfo : downloadInfoList){
			// Entries that are already waiting or loading are left as they are.
			if( downloadInfo.getState()!=HttpHandler.State.WAITING&& downloadInfo.getState()!=HttpHandler.State.LOADING ) {
				RequestCallBack<File> downloadCallback = new DownloadCallback();
				if (downloadInfo.getHandler() != null) {
					downloadCallback = downloadInfo.getHandler().getRequestCallBack();
				}
				try {
					// The entry that is the same object as the first element of the list becomes
					// STARTED, and every other resumed entry becomes WAITING.
					if(downloadInfo == downloadManager.removeFinishedDownloads().get(0)){
						downloadInfo.setState(HttpHandler.State.STARTED);
					}else{
						downloadInfo.setState(HttpHandler.State.WAITING);
					}
					downloadInfo.setSwitchNode(1);
					PrefUtils.putBoolean(context, "isShowFeedBack", false);
					downloadManager.resumeDownload(downloadInfo, downloadCallback);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			// The adapter is notified once per entry, including skipped ones.
			adapter.notifyDataSetChanged();
		}
	}

	private void switchNodeAndDownload(DownloadInfo downloadInfo){
		// The video id is parsed as an int to look up the lecture. If no lecture is found, nothing
		// is requested and the entry stays WAITING.
		Video.Lecture mLecture =	 LectureCache.getInstance().queryLectureById(context, Integer.parseInt(downloadInfo.getVideoId()));
		if(mLecture !=null){
			// The URL requests below may switch node once; retryCounts counts their failures.
			retryCounts.put(mLecture.getId(), 0);
			// This path sets the feedback flag to true, while every direct resume path sets it to
			// false.
			PrefUtils.putBoolean(context, "isShowFeedBack", true);
			// Each call alternates the switch-node value and the node that is asked. With
			// dataResult 1, a value of 0 asks node 2 and stores 1, and the next call asks node 1
			// and stores 0.
			if (downloadInfo.isSwitchNode() ==0) {
				downloadInfo.setSwitchNode(1);
				requestVideoUrl(downloadInfo,mLecture.getCourseId(), mLecture.getId(), dataResult==1?2:1, nodeType);
				Log.e("NewDownloadActivity", "downloadVideoNode:" + downloadInfo.getCurrentNode() + " datares:"
						+ dataResult + " isSwitchNode:" + downloadInfo.isSwitchNode());
			} else {
				downloadInfo.setSwitchNode(0);
				Log.e("NewDownloadActivity", "downloadVideoNode:" + downloadInfo.getCurrentNode() + " datares:"
						+ dataResult + " isSwitchNode:" + downloadInfo.isSwitchNode());
				requestVideoUrl(downloadInfo,mLecture.getCourseId(), mLecture.getId(), dataResult, nodeType);
			}
		}
	}
	/**
	 * 基础按钮监听
	 */
	@Override
	public void onClick(View v){
		NBSActionInstrumentation.onClickEventEnter(v, this);
		if (v.getId() == R.id.rl_select_all) {//点击全选
			// Select-all works as a toggle and applies to every entry from
			// removeFinishedDownloads.
			allSelected = !allSelected;//开始全选
			if (allSelected) {
				selectAllText.setText("取消");
				selectAllIcon.setImageResource(R.drawable.dquancuan_13x);
				List<DownloadInfo> downloadInfoList =		 downloadManager.removeFinishedDownloads();
				for ( DownloadInfo downloadInfo2 : downloadInfoList) {
					downloadInfo2.setSelected(1);
				}
			}else {
				selectAllText.setText("全选");
				selectAllIcon.setImageResource(R.drawable.dquancuan_23x);
				List<DownloadInfo> downloadInfoList =		 downloadManager.removeFinishedDownloads();
				for ( DownloadInfo downloadInfo2 : downloadInfoList) {
					downloadInfo2.setSelected(0);
				}
			}
			adapter.notifyDataSetChanged();
		}else if (v.getId() == R.id.rl_delete ) {	// 点击删除
			// The confirmation popup opens only when at least one entry is selected; otherwise a
			// toast reports there is nothing to delete.
			boolean	 hasSelected = false;
			//首先要遍历是否有选中的1.true ，2。false
			List<DownloadInfo> downloadInfoList =		 downloadManager.removeFinishedDownloads();
			for ( DownloadInfo downloadInfof : downloadInfoList) {
				if (downloadInfof.getSelected() == 1) {
					hasSelected = true;
				}
			}
			if (hasSelected) {//有选中的，可以删除//弹框是否要删除
				showDeleteDialog();
			}else {//没有选中的数据，不可以删除
				Toast.makeText(context, "没有数据可以删除", Toast.LENGTH_SHORT).show();
			}

		}else if (v.getId() == R.id.start_all ) {//全部开始
			startAll(v);
		}else if (v.getId() == R.id.stop_all  ) {//全部停止
			stopAll();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**监听页面销毁，并且更新数据库
	 *
	 */
	@Override
	public void onDestroy() {
		try {
			// The manager's download states are refreshed on destroy only when initListeners has
			// built the adapter.
			if (adapter != null && downloadManager != null) {
				downloadManager.refreshDownloadStates();
			}
		} catch (DbException e) {
			Log.e("NewDownloadActivity", "onDestroy "+e.getMessage(), e);
		}
		super.onDestroy();
	}
	/**下载列表适配器
	 */
	private class DownloadAdapter extends BaseAdapter{
		private final Context context;
		private final LayoutInflater inflater;

		private DownloadAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// getCount also disables the select-all and delete controls and resets the select-all
			// icon whenever the list is empty or there is no manager.
			if (downloadManager == null) {
				selectAllLayout.setClickable(false);
				deleteLayout.setClickable(false);
				selectAllIcon.setImageResource(R.drawable.dquancuan_23x);
				return 0;
			}else {
				if (downloadManager.getDownloadCount() == 0) {
					selectAllLayout.setClickable(false);
					deleteLayout.setClickable(false);
					selectAllIcon.setImageResource(R.drawable.dquancuan_23x);
				}
				return downloadManager.getDownloadCount();
			}
		}

		@Override
		public Object getItem(int position) {
			return downloadManager.getDownloadInfo(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DownloadInfo downloadInfo = downloadManager.getDownloadInfo(position);
			DownloadItemHolder item = null;

			// A new row gets a holder bound to its entry and is drawn at once. A recycled row's
			// holder is rebound to the entry now at this position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_videodown, null);

				item = new DownloadItemHolder( downloadInfo);
				item.selectIcon = (ImageView) convertView.findViewById( R.id.down_rb_itemSelect);
				item.titleText = (TextView) convertView.findViewById( R.id.tv_download_title);
				item.stateText = (TextView) convertView.findViewById( R.id.download_state);
				item.progressBar = (ProgressBar) convertView.findViewById( R.id.download_pro);
				item.speedText = (TextView) convertView.findViewById( R.id.tv_download_speed);
				item.stopLayout = (RelativeLayout) convertView.findViewById( R.id.download_stop_rl);
				item.percentText = (TextView) convertView.findViewById( R.id.down_tv_pr);
				convertView.setTag(item);
				item.refresh();
			} else {
				item = (DownloadItemHolder) convertView.getTag();
				item.update(downloadInfo);
			}

			// Only entries with a live handler are linked. A manager callback is given this
			// fragment's DownloadCallback, and the callback's user tag becomes a WeakReference to
			// the holder, so events redraw the row without the callback keeping the view alive.
			if (downloadInfo.getHandler() != null) {
				RequestCallBack<File> callBack = downloadInfo.getHandler().getRequestCallBack();
				if (callBack instanceof DownloadManager.DownloadCallback) {
					((DownloadManager.DownloadCallback) callBack).setCallback(new DownloadCallback());
				}
				callBack.setUserTag(new WeakReference<>(item));
			}

			return convertView;
		}
	}
	/**
	 *  网络回调函数   下载过程中不断进行回调去更新界面
	 */
	private class DownloadCallback extends RequestCallBack<File> {
		/**
		 * userTag is the WeakReference set in getView. When it is absent or its holder has been
		 * collected, an event is dropped. No handler below reads its arguments; each one only
		 * redraws the row.
		 */
		private void refreshHolder() {
			if (userTag != null) {
				DownloadItemHolder holder = (DownloadItemHolder) ((WeakReference)userTag).get();
				if (holder != null)
					holder.refresh();
			}
		}

		@Override
		public void onFailure(HttpException error,String msg) {
			refreshHolder();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshHolder();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshHolder();
		}

		@Override
		public void onStart() {
			refreshHolder();
		}

		@Override
		public void onCancelled() {
			refreshHolder();
		}

	}
	/**下载列表子对象holder
	 */
	public class DownloadItemHolder{
		public ImageView selectIcon;//选中图标
		public TextView titleText;//标题
		public TextView stateText;//状态
		public ProgressBar progressBar;//进度条
		public TextView speedText;//速度
		public RelativeLayout stopLayout;//暂停/继续的按钮
		public TextView percentText;//百分比
		private DownloadInfo info;

		public DownloadItemHolder(DownloadInfo info) {
			this.info = info;
		}
		public void update(DownloadInfo info) {
			this.info = info;
			refresh();
		}
		// 刷新下载列表
		public void refresh() {
			// Every row refresh also recomputes the storage footer, so the footer follows download
			// progress.
			updateCacheSize();//将视频占用空间更新
			if (editLayout.getVisibility() == View.VISIBLE) {//在某些时候子条目需要显示左边的编辑图标
				if (info.getSelected() == 1) {
					selectIcon.setImageResource(R.drawable.kchc_1_3x);
				}else {
					selectIcon.setImageResource(R.drawable.kchc_2_3x);
				}
				selectIcon.setVisibility(View.VISIBLE);
			}else {
				selectIcon.setVisibility(View.GONE);
			}

			if (info != null) {
				if (!TextUtils.isEmpty(info.getFileName())) {
					titleText.setText(info.getFileName());
				}

			}

			// The state's enum name is a default that the switch below replaces for every known
			// state.
			stateText.setText(info.getState().toString());

			if (info.getFileLength() > 0) {
				speedText.setVisibility(View.VISIBLE);
				// The percentage uses long arithmetic: 30 MB received of 120 MB gives 25.
				int progress = (int) (info.getProgress() * 100 / info.getFileLength());
				progressBar.setProgress(progress);
				percentText.setText(progress + "%");

				double reciveSize = info.getProgress()/1024.0/1024.0;
				// The total is truncated to whole megabytes before formatting, so 120.7 MB shows
				// as "120.00".
				int totalSize = (int) (info.getFileLength()/1024.0/1024);
				DecimalFormat df = new DecimalFormat("0.00");
				String reciveStr = df.format(reciveSize);
				String totalStr = df.format(totalSize);

				if(reciveStr.equals(".00")){
					reciveStr = "0";
				}
				String textChange = reciveStr+"M/"+totalStr+"M";
				speedText.setText(textChange);
			} else {
				percentText.setText("0%");
				progressBar.setProgress(0);
				showPaused();

			}
			//根据下载状态刷新显示
			switch (info.getState()) {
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
					showPaused();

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
				case SUCCESS:
					stateText.setText("下载成功");
					info.setState(HttpHandler.State.SUCCESS);
					// A finished download triggers a redraw of the whole list.
					adapter.notifyDataSetChanged();
					break;
				default:
					showPaused();
					break;
			}
			// The colour and progress drawable depend on whether the displayed label is the paused
			// text that showPaused writes.
			if(stateText.getText().toString().trim().equals("已经暂停")){
				stateText.setTextColor(getResources().getColor(R.color.video_downloading_stop_tv_color));
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.video_pro_gray_1));
			}else{
				stateText.setTextColor(getResources().getColor(R.color.explain_text));
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.video_pro_gray));
			}
		}

		private void showPaused() {
			//暂停的状态
			double reciveSize2 = info.getProgress()/1024.0/1024.0;
			percentText.setBackgroundResource(R.drawable.video_down_pause);

			DecimalFormat df = new DecimalFormat("0.00");
			String reciveStr2 = df.format(reciveSize2);

			int totalSize2 = (int) (info.getFileLength()/1024.0/1024);
			String totalStr2 = df.format(totalSize2);

			if(reciveStr2.equals(".00")){
				reciveStr2 = "0";
			}

			String textChange2 = reciveStr2+"M/"+totalStr2+"M";
			speedText.setText(textChange2);

			// refresh compares against this label to pick the paused colour, so the two strings
			// must match.
			stateText.setText("已经暂停");
			titleText.setText(info.getFileName());
		}
	}


	/**
	 * lastVideoId and retryCount are shared by all item taps, to limit the node-switch retries of
	 * repeated taps on one failed video.
	 */
	private String lastVideoId = "";
	private static final int MAX_RETRY_COUNT = 3;
	private int retryCount = 0;

	/**格式化缓存大小显示
	 */
	private String formatSize(double fileS) {
		// The input is in megabytes. Above 1024 it is shown in GB with two decimals, so 1536
		// becomes "1.50GB", 1024 itself becomes "1024.00MB", and zero becomes "0MB".
		if (fileS == 0.00) {
			return "0MB";
		} else if (fileS > 1024) {// 以GB为单位
			DecimalFormat df = new DecimalFormat("0.00");
			double format = fileS / 1024;
			return df.format(format) + "GB";
		} else {
			DecimalFormat df = new DecimalFormat("0.00");
			return df.format(fileS) + "MB";
		}
	}

	private ImageView bottomLine;
	private Context context;
	private void showDeleteDialog() {
		//自定义布局
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_cacheactdelete, null);
		TextView confirmdelete = (TextView) v.findViewById(R.id.pop_confirm_tv);
		TextView cancledelete  = (TextView) v.findViewById(R.id.pop_concel_tv);

		deletePopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		deletePopup.showAtLocation(allLayout, Gravity.NO_GRAVITY, 0, 0);

		//关闭弹框
		confirmdelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				deletePopup.dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		//关闭弹框并删除选中的下载
		cancledelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				deletePopup.dismiss();

				// Each selected entry loses its database row by parsed video id, then leaves this
				// list through the iterator, which avoids a concurrent modification error, then
				// leaves the manager. If a DbException occurs, the entry stays.
				List<DownloadInfo> downloadInfoList =		 downloadManager.removeFinishedDownloads();
				for (Iterator<DownloadInfo> iterator = downloadInfoList.iterator(); iterator.hasNext();) {
					DownloadInfo downloadInfo = iterator.next();
					if (downloadInfo.getSelected() == 1) {
						try {
							dbManager.deleteByVideoId(Integer.valueOf(downloadInfo.getVideoId()));
							iterator.remove();
							downloadManager.removeDownload(downloadInfo);
						} catch (DbException e) {
						}
					}
				}
				adapter.notifyDataSetChanged();
				//就是没有数据了
				if (downloadManager.removeFinishedDownloads().size() == 0) {//说明总缓存里面没有数据，返回整体删除前的状态
					if (cacheListener != null) {
						cacheListener.onEditModeChanged(false);
					}
					editLayout.setVisibility(View.GONE);
				}
				Toast.makeText(context, "删除完毕", Toast.LENGTH_SHORT).show();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**开始下载
	 */
	private void startDownload(final String url, final DownloadInfo downloadInfo, final int node) {
		// When the node has changed, a partially written file is deleted, so the download starts
		// again from zero on the new URL.
		if (downloadInfo.getCurrentNode() != node) { // 切换了节点
			File file  = new File(downloadInfo.getFileSavePath());
			long progress = 0;
			if (file.isFile() && file.exists()) {
				progress = file.length();
			}
			if (progress > 0) {//如果文件长度大于0，就要删除文件
				FileUtils.deleteFile(downloadInfo.getFileSavePath());
			}

		}
		downloadInfo.setDownloadUrl(url);
		downloadInfo.setCurrentNode(node);
		// 友盟统计
		Map<String, String> map = new HashMap<>();
		map.put("videoId", String.valueOf(downloadInfo.getVideoId()));
		map.put("skuId", String.valueOf(downloadInfo.getSkuId()));
		// Node 1 is reported under one label and every other node under the other.
		map.put("res", downloadInfo.getCurrentNode() == 1 ? "cc" : "letv");
		MobclickAgent.onEvent(context, "video_down_node", map);
		try {
			// A fresh DownloadCallback is attached here. getView later links it to the row holder.
			downloadManager.resumeDownload(downloadInfo, new DownloadCallback());
		} catch (Exception e) {
			Log.e("NewDownloadActivity", " getLeDownloadUrl:" + e.toString());
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * dataResult defaults to 0 until initParams reads it from the manager, and nodeType is passed
	 * through unchanged to every URL request.
	 */
	private int dataResult = 0;
	private int nodeType = 1;
	/**
	 * Keyed by lecture id. switchNodeAndDownload seeds it with 0, and each failed response adds 1.
	 * The failure handlers unbox the stored value, so an entry must exist before a request is
	 * made.
	 */
	private HashMap<Integer, Integer> retryCounts = new HashMap<>();

	/**
	 * Any error, a -1 state, or an empty list makes this call itself again with the other node
	 * once; a failure there too ends the requests.
	 */
	private void requestVideoUrl(final DownloadInfo info, final int courseId, final int leId, final int node,
								   final int nodeType) {
		// The last argument to the URL API is fixed at 2 for every request.
		Observable<BaseModle<List<VideoUrlBean>>> observable = ApiFactory.getVideoApi(context).getVideoUrl(courseId, leId, node,
				nodeType, 2);
		Observer<BaseModle<List<VideoUrlBean>>> subscriber = new Observer<BaseModle<List<VideoUrlBean>>>() {
			@Override
			public void onSubscribe(@NonNull Disposable d) {
				// The disposable is registered with the RxBus under a fixed key for this screen.
				RxBus.getInstance().addSubscription("newdownloadVideoUrl", d);
			}

			@Override
			public void onNext(BaseModle<List<VideoUrlBean>> modle) {
				handleResponse(modle);
			}

			@Override
			public void onError(Throwable e) {
				Log.e("newvideopath",e.toString());
				// The first failure raises the count to 1 and retries on the other node. A second
				// failure raises it to 2 and stops.
				retryCounts.put(leId, retryCounts.get(leId) + 1);
				if (retryCounts.get(leId) <= 1) {
					requestVideoUrl(info, courseId, leId, node==1?2:1, nodeType);
				}
			}

			@Override
			public void onComplete() {
			}

			public void handleResponse(BaseModle<List<VideoUrlBean>> bean){
				// Only states -1 and 0 are handled; any other state does nothing, and the entry
				// stays WAITING.
				switch ( bean.getState()) {
					case -1:
						retryCounts.put(leId, retryCounts.get(leId) + 1);
						if (retryCounts.get(leId) <= 1) {
							requestVideoUrl(info, courseId, leId, node==1?2:1, nodeType);
						}
						break;
					case 0:
						if ( bean.getResInfo() == null ||  bean.getResInfo().size() <= 0) {
							retryCounts.put(leId, retryCounts.get(leId) + 1);
							if (retryCounts.get(leId) <= 1) {
								requestVideoUrl(info, courseId, leId, node==1?2:1, nodeType);
							}

							return;
						}
						// Sorts by definition in ascending order. Equal definitions compare as 0,
						// so their relative order is whatever the sort keeps.
						Comparator<VideoUrlBean> ascComparator = new Comparator<VideoUrlBean>() {
							@Override
							public int compare(VideoUrlBean o1, VideoUrlBean o2) {
								if (o1.getVideoDefinition() < o2.getVideoDefinition()) {
									return -1;
								} else if (o1.getVideoDefinition() == o2.getVideoDefinition()) {
									return 0;
								} else if (o1.getVideoDefinition() > o2.getVideoDefinition()) {
									return 1;
								}
								return 0;
							}
						};
						//对VideoUrlBeanList进行排序,清晰度 从低到高
						Collections.sort( bean.getResInfo(), ascComparator);
						String videoUrl = "";
						// 优先取第二个清晰度，只有一个或为空时取第一个
						videoUrl = bean.getResInfo().size() > 1 && !TextUtils.isEmpty(bean.getResInfo().get(1).getVideoUrl())
								? bean.getResInfo().get(1).getVideoUrl() : bean.getResInfo().get(0).getVideoUrl();

						// The node that returned the URL is passed on, so startDownload can tell
						// whether the node has changed.
						startDownload(videoUrl, info, node);
						break;
				}
		}

		};

		// The request runs on the IO scheduler and is bound to the fragment lifecycle, and the
		// results are handled on the main thread, where the views are updated.
		observable.subscribeOn(Schedulers.io())
				.compose(bindToLifecycle())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}
}
