/*
 * Plays a list of locally cached videos full-screen in landscape, one after another, with a
 * tap-toggled control bar, a seek bar, and swipe gestures for seeking, volume and screen
 * brightness. The intent supplies parallel arrays indexed by position. surfaceCreated builds a
 * MediaPlayer for the current entry. onPrepared scales the video layout, restores or resets the
 * position and starts the once-a-second progress timer, and onCompletion either advances through
 * playNextVideo or exits after the last entry. Playback position is captured in onPause and stored
 * through PlayRecordDao, and needSeekRestore tells the next onPrepared whether to seek back to it.
 * The progress, auto-hide and pause timers hand their work to the shared handler, which also opens
 * the share popup after a timed pause.
 */
package com.evdanix.video.cache;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdanix.video.R;
import com.evdanix.video.base.BaseActivity;
import com.evdanix.video.bean.Video;
import com.evdanix.video.config.AppConfig;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.db.PlayRecordDao;
import com.evdanix.video.handler.BaseHandler;
import com.evdanix.video.utils.AddVideoChecker;
import com.evdanix.video.utils.DensityUtils;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.utils.PrefUtils;
import com.evdanix.video.utils.ToastUtils;
import com.evdanix.video.view.BrightnessUtils;
import com.evdanix.video.view.SharePopup;
import com.lidroid.xutils.util.LogUtils;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/** 离线缓存视频播放页（横屏），支持手势调节进度、音量和亮度
 */
public class PlayCacheVideoActivity extends BaseActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, GestureDetector.OnGestureListener, SurfaceHolder.Callback,
		View.OnTouchListener,SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBar;
	private SurfaceView surfaceView; //--显示视频的控件
	private SurfaceHolder surfaceHolder; //--管理SurfaceView，控制SurfaceView大小的
	
	private LinearLayout controlBar; 
	private RelativeLayout controlBarTop; 
	
	private TextView titleText; //--标题
	private ImageView playButton, backButton; //--播放、返回
	
	private TextView currentTimeText, totalTimeText; //--当前播放时间、总时间
	
	private Timer hideControlsTimer; //--控制面板隐藏定时器
	private TimerTask hideControlsTask;
	
	private MediaPlayer mediaPlayer; //--播放器
	/**
	 * Playback position in milliseconds, taken in onPause or from the seek bar, and used by
	 * onPrepared when needSeekRestore is set.
	 */
	private int savedPosition; //--播放在哪里
	/**
	 * Length of the current video in milliseconds, read in onPrepared; it is also the seek bar
	 * maximum, so seek bar progress maps one-to-one to player positions.
	 */
	private int duration; //--时长
	/**
	 * Set by onResume and onRestart so the next prepared player jumps back to savedPosition;
	 * cleared by onPrepared after use and by playNextVideo so that a new video starts at 0.
	 */
	private boolean needSeekRestore = false; //--Seek(跳转)
	
	private RelativeLayout volumeLayout, videoLayout; //--音量布局、视频布局
	private TextView volumePercentText; //--音量控制
	private ImageView volumeIcon; //--音量图标
	private AudioManager audioManager; //--音量管理
	/**
	 * Steps of the music stream; currentVolume is re-read from AudioManager on each volume scroll,
	 * so changes made with the hardware keys are picked up.
	 */
	private int maxVolume, currentVolume; //--最大音量、当前音量
	
	private RelativeLayout progressLayout; //--进度布局
	private TextView progressTimeText; //--进度时间
	private ImageView progressIcon; //--进度图标
	
	private RelativeLayout lightLayout; //--亮度布局
	private TextView lightPercentText; //--亮度百分比
	
	private GestureDetector gestureDetector; //--手势监听
	/**
	 * Pixel size captured in initLayout and compared with the video size in onPrepared to fit the
	 * picture.
	 */
	private int screenWidth,screenHeight; //--手机屏幕宽高
	
	/** 当前是否横屏显示，由onConfigurationChanged更新
	 */
	private boolean landscape = false;  

	/**
	 * Record for the video at position, looked up by its id; onPause saves progress only when it
	 * is non-null.
	 */
	private Video.Lecture lecture;

	/**
	 * True only between onDown and the first onScroll of a gesture, so the gesture mode is chosen
	 * once, from the first scroll movement.
	 */
	private boolean touchDown = false;  
	/**
	 * 0 none, 1 seek, 2 volume, 3 brightness; onScroll sets it and onTouch resets it to 0 on
	 * ACTION_UP.
	 */
	private int gestureMode = 0;  //--手势控制模式
	
	/**
	 * activity生命周期起始
	 */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtils.e("生命周期 onConfigurationChanged：newConfig:"
				+ newConfig.orientation);
		// Orientation values other than portrait and landscape leave the flag unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			landscape = false;
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscape = true;
		} 
	}

	@Override
	public void initLayout() {
		// Keeps the display on while the player is open and requests landscape in either direction
		// following the sensor; landscape is set here to match that request.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		landscape = true;
		setContentView(R.layout.activity_playcachevideo);
		screenHeight = getScreenHeight();
		screenWidth = getScreenWidth();
	}
	//标题头信息
	private String courseTitle = "会计2016新大纲";
	/**
	 * Parallel arrays from the launching intent, all indexed by position: ids for the lecture
	 * lookup, data sources for the player, titles and section names for the title bar and play
	 * record, and course ids for sharing.
	 */
	private int[] videoIds;
	private String[] playPaths;
	private String[] videoNames;
	private String[] sectionNames;
	/**
	 * Index of the entry now playing; it starts from the intent extra, default 0, and onCompletion
	 * advances it.
	 */
	private int position;
	private int[] courseIds;
	/**
	 * Starts at 1 and is incremented in onCompletion.
	 */
	private int playCount = 1; //--播放次数
	
	@Override
	public void initResources() {
		Intent intent = getIntent();
		playPaths = intent.getStringArrayExtra("cacheVideoPlayPath");
		videoNames = intent.getStringArrayExtra("cacheVideoName");
		sectionNames =intent.getStringArrayExtra("where_cache");
		videoIds =intent.getIntArrayExtra("videoId");
		position = intent.getIntExtra("position", 0);
		courseIds = intent.getIntArrayExtra("courseId");
		courseTitle = intent.getStringExtra("diccodename");
		// The arrays are parallel and indexed by position, so videoIds must be present and
		// position must be in range. playNextVideo looks the lecture up again for each next video.
		lecture = LectureCache.getInstance().getLecture(this, videoIds[position]);
		// The share animation is loaded here so that showShareIcon can start it later.
		loadShareAnimation();
	}

	@Override
	protected void onResume() {
		LogUtils.e("生命周期onResume：video_position:"
				+ savedPosition);
		try {
			// Playback resumes only when the share popup exists and is closed, so an open popup
			// keeps the video paused. An IllegalStateException from a player that is not in a
			// startable state is dropped.
			if (mediaPlayer != null && !mediaPlayer.isPlaying()&& sharePopup != null && !sharePopup.isShowing()) {
				mediaPlayer.start();
				playButton.setImageResource(R.drawable.video_player_pause);
			}
		} catch (IllegalStateException e) {
		}
		MobclickAgent.onPageStart("PlayCacheVideoActivity");
		MobclickAgent.onResume(this);
		// Even if the player above resumed, a surface recreated after the pause builds a new
		// player, and this flag makes its onPrepared seek back to savedPosition.
		needSeekRestore = true;
		// A share icon left visible or mid-animation is cleared when the screen returns.
		if(shareIcon.getVisibility()==View.VISIBLE){
			shareIcon.clearAnimation();
			shareIcon.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		try {
			LogUtils.e("p生命周期：onPause:"
					+ savedPosition);
			if (mediaPlayer != null) {
				// The position is read before pausing, so a new player created when the surface
				// returns can seek back to it.
				savedPosition = mediaPlayer.getCurrentPosition();
				LogUtils.e("生命周期：onPause:"
						+ savedPosition);
			}
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				LogUtils.e("生命周期：onPause:播放器暂停"
						+ savedPosition);
				playButton.setImageResource(R.drawable.video_player_play);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}		
		// Controls are hidden on pause, so the screen comes back without the bars showing.
		if(controlBar.getVisibility() == View.VISIBLE){
		      controlBar.setVisibility(View.GONE);
		      controlBarTop.setVisibility(View.GONE);
		}
		MobclickAgent.onPageEnd("PlayCacheVideoActivity");
		MobclickAgent.onPause(this);
		// The position is persisted only when a lecture was found for the current video id.
		if (lecture != null && mediaPlayer != null) {
			savePlayPosition(mediaPlayer.getCurrentPosition());
		}
		super.onPause();
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// A restart after onStop also requests a seek back to savedPosition.
		needSeekRestore = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtils.e("p生命周期：onStart:"
				+ savedPosition);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.e("p生命周期：onStop:"
				+ savedPosition);
	}

	private Timer pauseTimer;
	private TimerTask pauseTask;
	/**
	 * Cancels any earlier pending pause, then schedules message 2 on the handler, which pauses
	 * playback and opens the share popup. The delay is two minutes when AppConfig.runMode is 1 and
	 * 15 seconds otherwise.
	 */
	private void startPauseTimer(){
		if (pauseTimer!=null&&pauseTask!=null) {
			pauseTimer.cancel();
			pauseTask.cancel();
			pauseTimer = null;
			pauseTask = null;
		}
		pauseTimer = new Timer();
		pauseTask = new TimerTask(){
			public void run(){
				handler.sendEmptyMessage(2);
			}
		};
		if(AppConfig.runMode == 1){
			pauseTimer.schedule(pauseTask, 2*60*1000L );
		}else{
			pauseTimer.schedule(pauseTask, 15*1000L );
		}
	}
	@Override
	public void initViews() {
		seekBar = (SeekBar) findViewById(R.id.sb);
		surfaceView = (SurfaceView) findViewById(R.id.sv);
		controlBar = (LinearLayout) findViewById(R.id.controlbar);
		controlBarTop = (RelativeLayout) findViewById(R.id.controlbar_top);
		titleText = (TextView) findViewById(R.id.tv_show_videotitle);
		playButton = (ImageView) findViewById(R.id.iv_play);
		currentTimeText = (TextView) findViewById(R.id.time_current);
		totalTimeText = (TextView) findViewById(R.id.time_total);
		videoLayout = (RelativeLayout) findViewById(R.id.rl_video_play);
		backButton = (ImageView) findViewById(R.id.iv_back);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		// The loading overlay stays visible until onPrepared hides it.
		loadingLayout.setVisibility(View.VISIBLE);
		shareTopLayout = (RelativeLayout) findViewById(R.id.rl_share_top);
		shareIcon = (ImageView) findViewById(R.id.iv_videoshare);
		// The popup is given the same handler that processes the pause and resume messages.
		sharePopup = new SharePopup(this,handler);
		surfaceHolder = surfaceView.getHolder();
		// On older Android versions, the push-buffers type is required for a surface fed by
		// MediaPlayer; newer versions set it automatically.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setKeepScreenOn(true);
		// With this activity as the callback, the player is built in surfaceCreated and released
		// in surfaceDestroyed, so each new surface gets a freshly prepared player.
		surfaceHolder.addCallback(this);
		initGesture();
	}

	@Override
	public void initData() {
		// Relies on initResources having filled the arrays and position; playNextVideo rebuilds
		// the title the same way.
		titleText.setText(sectionNames[position] + "："+ videoNames[position]);
		checkNetwork();
	}
	
	public void checkNetwork() {
		//--离线视频不提示
		if(playPaths[position].contains("video")){
			return;
		}
	    // For any other path, a missing connection shows a message and closes the player.
	    if(!NetworkUtils2.isNetworkAvailable((Context) this)){
	    	ToastUtils.showToast(this, getResources().getString(R.string.ssx_no_net),0);
	    	exitPlayer();
	    }
	}
	
	@SuppressWarnings("deprecation")
	private void shareCourse(){
		// Without a connection, only a toast is shown. Otherwise, a share link built from
		// courseTitle, the course id at position and the app type goes to NetworkUtils2.shareLink,
		// together with the handler.
		if(!NetworkUtils2.isNetworkAvailable((Context) this)){
			Toast.makeText(PlayCacheVideoActivity.this,
					getString(R.string.ssx_no_net),
					Toast.LENGTH_SHORT).show();
		}else{
		Toast.makeText(PlayCacheVideoActivity.this, "正在启动微信，请稍后...",
				Toast.LENGTH_SHORT).show();
		NetworkUtils2.shareLink(getApplicationContext(),
				"【最新高清】《" + courseTitle + "》", "http://www.evdanix.com/mobile/showCourse/"
						+ courseIds[position] + "?appType="+ AddVideoChecker.getInstance().getAppType(this), handler);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored while the share popup is open; otherwise the default back handling runs
		// and exitPlayer also resets the orientation.
		if(sharePopup==null||!sharePopup.isShowing()){
			super.onBackPressed();
			exitPlayer();
		}
	}

	/**
	 * Replaces any running progress timer. Starting at once and then every 1000 ms, it posts an
	 * update to the handler, so the time labels and seek bar change on the handler's thread.
	 * Updates happen only while playing, and an IllegalStateException from a player being reset or
	 * released is caught.
	 */
	private void startProgressTimer() {
		if (progressTimer!=null&&progressTask!=null) {
			progressTimer.cancel();
			progressTask.cancel();
			progressTimer = null;
			progressTask = null;
		}
		progressTimer = new Timer();
		progressTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							if (mediaPlayer != null && mediaPlayer.isPlaying()) {
								currentTimeText.setText(formatTime(mediaPlayer
										.getCurrentPosition()));
								totalTimeText.setText(formatTime(duration));
								// The seek bar maximum is the duration in ms, so the current
								// position in ms is used directly as progress.
								int position = mediaPlayer.getCurrentPosition();
								seekBar.setProgress(position);
							}
						} catch (IllegalStateException e) {
							// --由于异步准备，控制按钮状态
							e.printStackTrace();
						}
					}
				});
			}
		};
		progressTimer.schedule(progressTask, 0, 1000);
	}

	@Override
	public void afterInit() {
		// Click events for all of these views are routed to onClick.
		playButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		loadingLayout.setOnClickListener(this);
		shareTopLayout.setOnClickListener(this);
		shareIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Toggles play and pause and keeps the button image in step: the pause image while
		// playing, the play image while paused.
		if (v.getId() == R.id.iv_play) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					playButton
							.setImageResource(R.drawable.video_player_play);
				} else {
					mediaPlayer.start();
					playButton
							.setImageResource(R.drawable.video_player_pause);
				}
			}
		}  else if (v.getId() == R.id.iv_back) {
			exitPlayer();
		}else if(v.getId() == R.id.rl_share_top){
			shareCourse();
		}else if(v.getId() == R.id.iv_videoshare){
			shareCourse();
		}
	}

	/**
	 * Hiding the bars also cancels the pending auto-hide timer; showing them starts a new
	 * five-second auto-hide.
	 */
	private void toggleControls() {
		if (controlBar.getVisibility() == View.VISIBLE) {
			controlBar.setVisibility(View.GONE);
			controlBarTop.setVisibility(View.GONE);
			if (hideControlsTimer!=null&&hideControlsTask!=null) {
				hideControlsTimer.cancel();
				hideControlsTask.cancel();
				hideControlsTimer = null;
				hideControlsTask = null;
			}
		} else {
			controlBar.setVisibility(View.VISIBLE);
			controlBarTop.setVisibility(View.VISIBLE);
			scheduleHideControls();
		}
	}

	Animation shareAnimation;
	private SharePopup sharePopup;
	private LinearLayout loadingLayout;
	private RelativeLayout shareTopLayout;
	private ImageView shareIcon;
	private Timer progressTimer;
	private TimerTask progressTask;
	private Timer idleTimer;
	private TimerTask idleTask;
	private Timer replayTimer;
	private TimerTask replayTask;
	private void loadShareAnimation(){
		// The icon is hidden again when the animation ends, so each showShareIcon call shows it
		// for a single run.
		shareAnimation = AnimationUtils.loadAnimation(this, R.anim.video_set);
		shareAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				shareIcon.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Shows the share icon with the loaded animation and, after a 2000 ms delay, spins it once
	 * around its vertical axis over 2000 ms.
	 */
	private void showShareIcon(){
		Log.i("LIHANG", "showShareIV");
		shareIcon.setVisibility(View.VISIBLE);
		shareIcon.startAnimation(shareAnimation);
		AnimatorSet animSet = new AnimatorSet(); 
		ObjectAnimator rotate = ObjectAnimator.ofFloat(shareIcon, "rotationY", 0.0f, 360.0f);
		rotate.setStartDelay(2000);
		rotate.setDuration(2000);
		animSet.play(rotate); //添加动画到AnimatorSet,同时执行几个动画可以多次调用animSet.play()
		animSet.start();
		rotate.start();
	}
	private void showSharePopup(){
		// The pending pause timer is cancelled first, so it cannot fire again while the popup is
		// open.
		if(pauseTask!=null){
			pauseTask.cancel();
			pauseTask = null;
		}
		if(pauseTimer!=null){
			pauseTimer.cancel();
			pauseTimer = null;
		}
		sharePopup.prepareShow();
		sharePopup.showAtLocation((View) findViewById(R.id.play_cache_all_rl), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * what 1 shows the share icon, 2184 shows a notice, 2 (sent by the pause timer) pauses
	 * playback and opens the share popup, and 3 resumes playback if it is paused.
	 */
	private Handler handler = new BaseHandler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				showShareIcon();
			}else if(msg.what == 2184){
				ToastUtils.showToast(getApplicationContext(), "目前您的微信版本过低或未安装微信，需要安装微信才能使用", 1);
			}else if(msg.what == 0x02){
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					playButton.setImageResource(R.drawable.video_player_play);
				} 
				showSharePopup();
			}else if(msg.what == 0x03){
				try {
					if (mediaPlayer!=null&&!mediaPlayer.isPlaying()) {
						mediaPlayer.start();
						playButton
								.setImageResource(R.drawable.video_player_pause);
					}
				} catch (Exception e) {}
			}
		}
		@Override
		public void dispatchBundle(int what, Bundle bundle) {
			super.dispatchBundle(what, bundle);
		}
		@Override
		public void dispatchString(String msg) {
			super.dispatchString(msg);
		}
	};
	
	
	private void scheduleHideControls() {
		// Schedules a single run after 5000 ms that hides both control bars on the handler's
		// thread and then clears its own timer fields.
		hideControlsTimer = new Timer();
		hideControlsTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						if (controlBar.getVisibility() == View.VISIBLE) {
							controlBar.setVisibility(View.GONE);
							controlBarTop.setVisibility(View.GONE);
						}
						if (hideControlsTimer!=null&&hideControlsTask!=null) {
							hideControlsTimer.cancel();
							hideControlsTask.cancel();
							hideControlsTimer = null;
							hideControlsTask = null;
						}
					}
				});
			}
		};

		hideControlsTimer.schedule(hideControlsTask, 5000);
	}

	private void exitPlayer() {
		/**
		 * 退出播放前把屏幕方向切回竖屏，然后finish
		 */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		finish();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Advances while a later entry exists. For example, with three paths, positions 0 and 1
		// move on to the next video, while position 2 stops the player, shows a finished message
		// and exits.
		playCount++;
		if (position >= 0 && position<playPaths.length-1) {
			position++;
			LogUtils.e("生命周期：onCompletion:"+position+"++");
			playNextVideo();
		}else if(position == playPaths.length-1){
			if (mp!=null) {
				mp.stop();
				playButton
				.setImageResource(R.drawable.video_player_play);
				ToastUtils.showToast(this, "播放完毕!",
						0);
				Log.e("LIHANG", "videoIndex:"+position);
				Log.e("LIHANG", "position:"+savedPosition);
				Log.e("LIHANG", "maxposition:"+mp.getDuration());
				Log.e("LIHANG", "mpposition:"+mp.getCurrentPosition());
				exitPlayer();
			}
		}
	}


	/**
	 * 切换下一个视频播放
	 */
	private void playNextVideo() {
		// Reuses the existing player: reset returns it to the idle state so that a new data source
		// can be set, and prepareAsync leads to onPrepared, which starts at 0 because
		// needSeekRestore is cleared here. If setting the data source fails, only a toast is shown
		// and the player stays idle.
		LogUtils.e("生命周期：play:"
				+ position);
		titleText.setText(sectionNames[position] + "："+ videoNames[position]);
		// The lecture is looked up again for the new id, so onPause saves progress against the
		// right video.
		lecture = LectureCache.getInstance().getLecture(this, videoIds[position]);
		needSeekRestore = false;
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(playPaths[position]);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
			return;
		}
		mediaPlayer.prepareAsync();
		mediaPlayer.setDisplay(surfaceHolder);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {// seek改变
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {// 开始
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {// 停止
		// Seek bar progress is in milliseconds, so it is the target position; it is also kept in
		// savedPosition for a later restore.
		savedPosition = seekBar.getProgress();
		try {
			if (mediaPlayer != null) {
				mediaPlayer.seekTo(savedPosition);
			}

		} catch (IllegalStateException e) {
			// --由于异步准备，控制按钮状态
			e.printStackTrace();
		}
	}

	/**
	 * Stops the player only while it is playing, then releases it and nulls the field so other
	 * methods see no player. Any exception is dropped, so this can be called from several
	 * lifecycle points.
	 */
	public void releasePlayer() {
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()){
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels every timer so that none posts to the handler after the activity is gone, then
		// releases the player.
		super.onDestroy();
		LogUtils.e("p生命周期：onDestroy:"+ savedPosition);
		if(progressTimer!=null&&progressTask!=null){
			progressTimer.cancel();
			progressTask.cancel();
			progressTimer = null;
			progressTask = null;
		}
		if(idleTimer!=null&&idleTask!=null){
			idleTimer.cancel();
			idleTask.cancel();
			idleTimer = null;
			idleTask = null;
		}
		if(replayTimer!=null){
			replayTimer.cancel();
			replayTimer = null;
		}
		if(replayTask!=null){
			replayTask.cancel();
			replayTask = null;
		}
		if(pauseTimer!=null){
			pauseTimer.cancel();
			pauseTimer = null;
		}
		if(pauseTask!=null){
			pauseTask.cancel();
			pauseTask = null;
		}
		if(hideControlsTimer!=null){
			hideControlsTimer.cancel();
			hideControlsTimer = null;
		}
		if(hideControlsTask!=null){
			hideControlsTask.cancel();
			hideControlsTask = null;
		}
		releasePlayer();
	}

	private void initGesture() {//----------------------------------手势处理
		volumeLayout = (RelativeLayout) findViewById(R.id.gesture_volume_layout);
		volumePercentText = (TextView) findViewById(R.id.geture_tv_volume_percentage);
		volumeIcon = (ImageView) findViewById(R.id.gesture_iv_player_volume);

		progressLayout = (RelativeLayout) findViewById(R.id.gesture_progress_layout);
		progressTimeText = (TextView) findViewById(R.id.geture_tv_progress_time);
		progressIcon = (ImageView) findViewById(R.id.gesture_iv_progress);

		lightLayout = (RelativeLayout) findViewById(R.id.gesture_light_layout);
		lightPercentText = (TextView) findViewById(R.id.geture_tv_light_percentage);

		// This activity receives the detector's callbacks, and onTouch feeds it every touch event
		// on the surface.
		gestureDetector = new GestureDetector(this, this);
		gestureDetector.setIsLongpressEnabled(true);

		surfaceView.setLongClickable(true);// SurfaceView加入onTouch事件必须要设置true，不然收不到UP事件
		surfaceView.setOnTouchListener(this);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);// 获取系统声音服务
		// Volume bounds are read once here; currentVolume is re-read during each volume gesture.
		maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取最大音量
		currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取当前音量
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Marks a new gesture, so the next onScroll picks the mode again.
		touchDown = true;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		toggleControls();// 显示/隐藏播放控制
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// The mode is chosen on the first scroll. A mostly horizontal move selects seeking, but
		// only while playing. A mostly vertical move selects volume on the right half of the video
		// layout and brightness on the left half, judged by where the gesture started.
		if (touchDown) {
			if (Math.abs(distanceX) >= Math.abs(distanceY)) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					volumeLayout.setVisibility(View.INVISIBLE);
					progressLayout.setVisibility(View.VISIBLE);
					gestureMode = 1;
				}
			} else {
				LogUtils.e("调节亮度-----distanceX："+distanceX+",distanceY："+distanceY);
				LogUtils.e("调节亮度-----MotionEvent---e1:"+e1.getX()+",e1:"+e1.getY());
				LogUtils.e("调节亮度-----屏幕的宽高"+"getScreenWidth():"+getScreenWidth()+",getScreenHeight():"+getScreenHeight());
				if ((int)e1.getX() > videoLayout.getWidth()/2) {
					volumeLayout.setVisibility(View.VISIBLE);
					lightLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					gestureMode = 2;
				}else{
					volumeLayout.setVisibility(View.GONE);
					lightLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					gestureMode = 3;
				}
			}
		}
		// GestureDetector distances are previous minus current position, so a positive distanceX
		// means the finger moved left (rewind) and a positive distanceY means it moved up (raise).
		// Each step needs at least 2 dp of movement in one scroll event.
		if (gestureMode == 1) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					if (distanceX >= DensityUtils.dp2px(this, 2.0F)) {// 快退
						progressIcon.setImageResource(R.drawable.video_ssx_player_backward);
						// Each qualifying scroll event moves playback by 3000 ms. Forward steps
						// happen only while more than 16000 ms remain; for example, in a 600000 ms
						// video, positions from 584000 ms onward are not advanced.
						if (mediaPlayer.getCurrentPosition() > 3000) {
							int currentPosition = mediaPlayer.getCurrentPosition();
							mediaPlayer.seekTo(currentPosition - 3000);
							seekBar.setProgress(mediaPlayer.getCurrentPosition());
						} else {
							mediaPlayer.seekTo(3000);
						}
					} else if (distanceX <= -DensityUtils.dp2px(this, 2.0F)) {// 快进
						progressIcon.setImageResource(R.drawable.video_ssx_player_forward);
						if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration() - 16000) {
							int currentPosition = mediaPlayer.getCurrentPosition();
							mediaPlayer.seekTo(currentPosition + 3000);
							seekBar.setProgress(mediaPlayer.getCurrentPosition());
						}
					}
				}
				progressTimeText.setText(formatTime(mediaPlayer.getCurrentPosition())+ "/"
						+ formatTime(mediaPlayer.getDuration()));
			}
		} else if (gestureMode == 2) {
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				if (distanceY >= DensityUtils.dp2px(this, 2.0F)) {// 增大音量
					if (currentVolume < maxVolume) {
						currentVolume++;
					}
					volumeIcon.setImageResource(R.drawable.video_ssx_player_volume);//--切换图片 动画
				} else if (distanceY <= -DensityUtils.dp2px(this, 2.0F)) {// 减小音量
					if (currentVolume > 0) {
						currentVolume--;
						if (currentVolume == 0) {//--切换图片 静音
							volumeIcon.setImageResource(R.drawable.video_ssx_player_silence);
						}
					}
				}
				// The percentage uses integer division; for example, volume 7 of 15 gives 700 / 15
				// = 46%. Flag 0 changes the volume without showing the system volume UI.
				int percentage = (currentVolume * 100) / maxVolume;
				volumePercentText.setText(percentage + "%");
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume, 0);
			}
    } else if (gestureMode == 3) {
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				int a = BrightnessUtils.getBrightness(this);
				LogUtils.e("调节亮度："+a);
				// Brightness uses a 0 to 255 scale. Out-of-range readings are clamped to the
				// nearest bound. Otherwise each step adds or subtracts 10, jumping to 255 above
				// 245 and to 0 below 10.
				if (a < 0 || a > 255) {
					if (a < 0) {
						BrightnessUtils.setBrightness(this, 0);
					} else {
						BrightnessUtils.setBrightness(this, 255);
					}
				} else {
					if (distanceY >= DensityUtils.dp2px(this, 2.0F)) {// 增亮度
						if ( a > 245) {
							BrightnessUtils.setBrightness(this, 255);
						} else {
							a = a + 10;
							BrightnessUtils.setBrightness(this, a);
						}
					} else if (distanceY <= -DensityUtils.dp2px(this, 2.0F)) { // 减亮度
						if ( a < 10) {
							BrightnessUtils.setBrightness(this, 0);
						} else {
							a = a - 10;
							BrightnessUtils.setBrightness(this, a);
						}
					}
				}
				// For example, a brightness of 128 gives 12800 / 255 = 50%.
				int lp = BrightnessUtils.getBrightness(this) * 100 / 255;
				lightPercentText.setText(lp + "%");
			}
		}
		// Clearing touchDown keeps the chosen mode for the rest of the gesture; returning false
		// leaves the event unconsumed by this callback.
		touchDown = false;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Lifting the finger ends any gesture mode and hides all three overlays before the event
		// reaches the detector, whose result becomes this listener's result.
		if(event.getAction()==MotionEvent.ACTION_UP){
			gestureMode = 0;
			volumeLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			lightLayout.setVisibility(View.GONE);
		}
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * The argument is in milliseconds. For example, 3725000 ms splits into 1 h, 2 min and 5 s and
	 * is formatted 01:02:05, while 125000 ms gives 02:05.
	 */
	private String formatTime(long second) {
		long hour = second / (60 * 60 * 1000);
		long minute = (second - hour * 60 * 60 * 1000) / (60 * 1000);
		long _second = (second - hour * 60 * 60 * 1000 - minute * (60 * 1000)) / 1000;

		String hourText = hour < 10 ? ("0" + hour) : ("" + hour);
		String minuteText = minute < 10 ? ("0" + minute) : ("" + minute);
		String secondText = _second < 10 ? ("0" + _second) : ("" + _second);
		// --不足一小时只显示分:秒
		return hour > 0 ? hourText + ":" + minuteText + ":" + secondText
				: minuteText + ":" + secondText;
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		LogUtils.e("SurfaceView的holder被创建了******************************");
		try {
			// Any previous player is released first, because the surface is created again after
			// returning to the activity. The new player reads the entry at position and prepares
			// asynchronously, and onPrepared then starts it.
			releasePlayer();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(playPaths[position]);
			mediaPlayer.setDisplay(holder);
			mediaPlayer.prepareAsync(); // 异步准备时，括号内不要放东西
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			// The failure toast is shown directly on the main thread or posted to it otherwise,
			// and the control bars are hidden after a failed setup.
			if ("main".equals(Thread.currentThread().getName())) {
				Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(PlayCacheVideoActivity.this, "播放失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			controlBar.setVisibility(View.GONE);
			controlBarTop.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogUtils.e("生命周期  surfaceChanged******************oritent************："
				+ getChangingConfigurations());
		if (!landscape) {
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtils.e("生命周期  surfaceDestroyed******************video_position************："
				+ savedPosition);
		// The player cannot keep drawing to a destroyed surface, so it is released here and the
		// next surfaceCreated builds a new one.
		releasePlayer();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtils.e("surface------setOnPreparedListener-----width:"+mp.getVideoWidth()+",height:"+mp.getVideoHeight());
		dismissLoading();
		//--设置宽高
		int width = mp.getVideoWidth();
		// Fits the video to the screen while keeping its aspect ratio, comparing the two ratios by
		// cross-multiplication. For example, a 1920x800 video on a 1920x1080 screen is wider
		// (1920*1080 > 800*1920) and gets 1920x800, while a 640x480 video takes the other branch
		// and gets 1440x1080.
		int height = mp.getVideoHeight();
		//--视频宽高和控件比承
		if(width*screenHeight>height*screenWidth){
			//--宽
			height = screenWidth*mp.getVideoHeight()/mp.getVideoWidth();
			ViewGroup.LayoutParams set = videoLayout.getLayoutParams();
			set.width = screenWidth;
			set.height = height;
		}else{
			//--高
			width = screenHeight*mp.getVideoWidth()/mp.getVideoHeight();
			ViewGroup.LayoutParams set = videoLayout.getLayoutParams();
			set.width = width;
			set.height = screenHeight;
		}
		LogUtils.e("seekto"+needSeekRestore+"----"+savedPosition);
		// Restores savedPosition only when a return to the activity requested it; otherwise,
		// including after every playNextVideo, playback starts from 0.
		if (needSeekRestore) {
			mp.seekTo(savedPosition);
			needSeekRestore = false;
		} else {
			mp.seekTo(0);
		}
		// Playback starts only when the share popup is closed; an open popup leaves the prepared
		// player paused.
		if(sharePopup!=null&&!sharePopup.isShowing()){
			mp.start(); 
			playButton
					.setImageResource(R.drawable.video_player_pause);
		}
		duration = mp.getDuration();
		// The seek bar range is the duration in milliseconds, matching the progress timer and
		// onStopTrackingTouch.
		seekBar.setMax(duration);
		loadingLayout.setVisibility(View.GONE);
		// Starts the once-a-second progress updates and the five-second auto-hide of the controls.
		startProgressTimer();
		scheduleHideControls();
		// The timed pause before the share popup is armed only when four conditions hold: an
		// interval is set, a network is available, the stored lastShow is not -1, and either
		// nothing was recorded yet (0) or at least the interval has passed. For example, with an
		// interval of 86400000 ms, a lastShow 90000000 ms ago qualifies.
		if(NewHasCacheActivity.shareIntervalMillis!=0L) {
			long lastShow = PrefUtils.getLong(this, "lastShow", 0L);
				if (NetworkUtils2.isNetworkAvailable((Context) this)
						&&lastShow!=-1L&&((System.currentTimeMillis() - lastShow) >= NewHasCacheActivity.shareIntervalMillis
								|| lastShow == 0L)) {
					startPauseTimer();
				}
		}
	}

	
	/**
	 * 保存播放离线视频进度
	 */
	public void savePlayPosition(long pos) {
		// The position is stored against the current video's lecture.
		PlayRecordDao.getInstance().savePosition(this, lecture,sectionNames[position], pos);
	}
}
