package com.evdanix.video.ijk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.bean.VideoUrlBean;
import com.evdanix.video.utils.PrefUtils;
import com.evdanix.video.view.DefinitionPopup;
import com.tencent.mars.xlog.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The course player's video view in VideoPlayActivity: an ijk player on a SurfaceView with a title
 * bar (title, definition, line, download), play/pause, a seek bar with the time, the learners'
 * count, full screen, and one tip layer for no network, errors, reloads and the mobile-network
 * pause. It calls back its activity: the next lecture at the end, the other line on a player error
 * or on the line button, the position reached when it pauses, the download panel, a reload.
 */
public class MyIjkVideoView extends RelativeLayout {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /** A popup of the view (the definition list) while it shows; the activity's back closes it. */
    public PopupWindow popupWindow;

    private IjkMediaPlayer player;
    private int mCurrentState = STATE_IDLE;
    private boolean playWanted = true;
    private boolean showDis;
    private long lastPosition;
    private int courseId;
    private String dataSource;
    private List<VideoUrlBean> urls = new ArrayList<>();
    private int urlIndex;
    private SurfaceHolder surfaceHolder;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            showProgress();
            if (mCurrentState == STATE_PLAYING) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final TextView title, definition, line, num, play, time, tipText, tipAction;
    private final SeekBar seekBar;
    private final View titleBar, controlBar, tip;

    public MyIjkVideoView(Context context) {
        this(context, null);
    }

    public MyIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_my_video, this, true);
        titleBar = findViewById(R.id.my_title_bar);
        controlBar = findViewById(R.id.my_control_bar);
        title = findViewById(R.id.my_title);
        definition = findViewById(R.id.my_definition);
        line = findViewById(R.id.my_line);
        num = findViewById(R.id.my_num);
        play = findViewById(R.id.my_play);
        time = findViewById(R.id.my_time);
        seekBar = findViewById(R.id.my_seek);
        tip = findViewById(R.id.my_tip);
        tipText = findViewById(R.id.my_tip_text);
        tipAction = findViewById(R.id.my_tip_action);

        ((SurfaceView) findViewById(R.id.my_surface)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        play.setOnClickListener(v -> {
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && isInPlaybackState()) {
                    player.seekTo(progress);
                    showProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        definition.setOnClickListener(v -> showDefinitions());
        line.setOnClickListener(v -> {
            if (host() != null) {
                host().checkReloadVideo();
            }
        });
        findViewById(R.id.my_download).setOnClickListener(v -> {
            if (host() != null) {
                host().showPlayPopupIfReady();
            }
        });
        findViewById(R.id.my_fullscreen).setOnClickListener(v -> {
            if (host() != null && !host().isFullscreen) {
                host().orientationChanging = true;
                host().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                exitFullScreen();
            }
        });
    }

    private VideoPlayActivity host() {
        return getContext() instanceof VideoPlayActivity ? (VideoPlayActivity) getContext() : null;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** The number of learners of the lectures shown. */
    public void setNum(int count) {
        num.setText(getResources().getString(R.string.video_learners, count));
    }

    /** Whether the definition and line switches show (online sources). */
    public void setShowDis(boolean showDis) {
        this.showDis = showDis;
        updateDefinition();
    }

    /** Where the next source starts, in ms. */
    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    /** The addresses of one lecture on the current line; plays the first. */
    public void setVideoUrlList(List<VideoUrlBean> list) {
        urls = new ArrayList<>(list);
        urlIndex = 0;
        playUrl();
    }

    private void playUrl() {
        updateDefinition();
        setDataSource(urls.get(urlIndex).getVideoUrl());
    }

    private void updateDefinition() {
        boolean online = showDis && !urls.isEmpty();
        definition.setVisibility(online && urls.size() > 1 ? VISIBLE : GONE);
        line.setVisibility(online ? VISIBLE : GONE);
        if (online) {
            definition.setText(String.valueOf(urls.get(urlIndex).getVideoDefinition()));
        }
    }

    /** The list of definitions; the chosen one plays on from where this one is. */
    private void showDefinitions() {
        if (urls.size() < 2) {
            return;
        }
        final DefinitionPopup popup = new DefinitionPopup(getContext(), urls, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
                if (position != urlIndex) {
                    lastPosition = getCurrentPosition();
                    urlIndex = position;
                    playUrl();
                }
            }
        }, 0);
        popup.setSelectedPosition(urlIndex);
        popupWindow = popup;
        popup.showAsDropDown(definition);
    }

    /** The definition playing now (VideoUrlBean.videoDefinition); 0 before any address. */
    public int getDefinition() {
        return urls.isEmpty() ? 0 : urls.get(urlIndex).getVideoDefinition();
    }

    /** Plays a URL or a file path from lastPosition, or from the position the player was opened at. */
    public void setDataSource(String path) {
        dataSource = path;
        releasePlayer();
        hideTip();
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(mp -> {
            mCurrentState = STATE_PREPARED;
            seekBar.setMax((int) mp.getDuration());
            long position = lastPosition;
            if (position <= 0 && host() != null) {
                position = host().playProgress;
                host().playProgress = 0;
            }
            if (position > 0 && position < mp.getDuration()) {
                mp.seekTo(position);
            }
            if (playWanted) {
                start();
            } else {
                showProgress();
            }
        });
        player.setOnCompletionListener(mp -> {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            showProgress();
            play.setText(R.string.video_play);
            if (host() != null) {
                host().saveWatchProgress(getDuration());
                host().playNextVideo();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Log.e("MyIjkVideoView", "play error " + what + "/" + extra + " " + dataSource);
            mCurrentState = STATE_ERROR;
            if (host() != null) {
                host().switchVideoLine();
            }
            return true;
        });
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        try {
            player.setDataSource(path);
            player.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException | RuntimeException e) {
            Log.e("MyIjkVideoView", "cannot open " + path + ": " + e);
            mCurrentState = STATE_ERROR;
            showErrorView();
        }
    }

    private boolean isInPlaybackState() {
        return player != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && player.isPlaying();
    }

    public void start() {
        playWanted = true;
        hideTip();
        if (isInPlaybackState()) {
            if (mCurrentState == STATE_PLAYBACK_COMPLETED) {
                player.seekTo(0);
            }
            player.start();
            mCurrentState = STATE_PLAYING;
            play.setText(R.string.video_pause);
            handler.removeCallbacks(progressTick);
            handler.post(progressTick);
        }
    }

    /** Pauses and tells the activity the position reached. */
    public void pause() {
        playWanted = false;
        if (isPlaying()) {
            player.pause();
            mCurrentState = STATE_PAUSED;
        }
        play.setText(R.string.video_play);
        showProgress();
        if (isInPlaybackState() && host() != null) {
            host().saveWatchProgress(getCurrentPosition());
        }
    }

    /** Goes on unless a tip waits for the user. */
    public void resumeVideo() {
        if (tip.getVisibility() != VISIBLE && mCurrentState == STATE_PAUSED) {
            start();
        } else if (mCurrentState == STATE_PREPARING || mCurrentState == STATE_IDLE) {
            playWanted = true;
        }
    }

    /** The activity is in front again. */
    public void onActivityResume() {
        resumeVideo();
    }

    /** The position reached, in ms. */
    public int getWatchTime() {
        return getCurrentPosition();
    }

    /** Before another source: the position so far is kept for it. */
    public void resetPlayer() {
        if (isInPlaybackState()) {
            lastPosition = getCurrentPosition();
        }
        releasePlayer();
        hideTip();
        playWanted = true;
    }

    public void stopPlay() {
        handler.removeCallbacks(progressTick);
        if (player != null) {
            player.reset();
            mCurrentState = STATE_IDLE;
        }
    }

    /** Playback failed on both lines. */
    public void stopForError() {
        stopPlay();
        showErrorView();
    }

    public void releasePlayer(boolean clearTarget) {
        releasePlayer();
        if (clearTarget) {
            playWanted = false;
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            player = null;
        }
        mCurrentState = STATE_IDLE;
    }

    public void releaseResources() {
        handler.removeCallbacksAndMessages(null);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isInPlaybackState() ? (int) player.getDuration() : 0;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        showControls();
    }

    public void exitFullScreen() {
        if (host() != null) {
            host().orientationChanging = true;
            host().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /** A complaint is about to be written: playback waits. */
    public void prepareComplain() {
        pause();
    }

    public void clearScreen() {
        hideControlBar();
        hideTitleBar();
    }

    public void hideControlBar() {
        controlBar.setVisibility(GONE);
    }

    public void hideTitleBar() {
        titleBar.setVisibility(GONE);
    }

    public void showControls() {
        controlBar.setVisibility(VISIBLE);
        titleBar.setVisibility(VISIBLE);
    }

    public void showNoNetView() {
        showTip(R.string.ssx_no_net, R.string.video_retry, v -> reload());
    }

    public void showErrorView() {
        showTip(R.string.video_play_error, R.string.video_retry, v -> reload());
    }

    /** The lecture already failed after a reload today. */
    public void showReloadView() {
        showTip(R.string.video_load_error, R.string.video_retry, v -> reload());
    }

    /**
     * On mobile data while playing online: playback waits until the user goes on, which holds for
     * the rest of this page (preference "runoffgoon").
     */
    public void showMobileNetHint() {
        showTip(R.string.video_mobile_tip, R.string.video_go_on, v -> {
            PrefUtils.putBoolean(getContext(), "runoffgoon", true);
            start();
        });
    }

    private void reload() {
        hideTip();
        if (host() != null) {
            host().reloadCurrentLecture();
        }
    }

    private void showTip(int text, int action, OnClickListener listener) {
        tipText.setText(text);
        tipAction.setVisibility(action == 0 ? GONE : VISIBLE);
        if (action != 0) {
            tipAction.setText(action);
        }
        tipAction.setOnClickListener(listener);
        tip.setVisibility(VISIBLE);
    }

    private void hideTip() {
        tip.setVisibility(GONE);
    }

    private void showProgress() {
        int position = getCurrentPosition();
        seekBar.setProgress(position);
        time.setText(format(position) + "/" + format(getDuration()));
    }

    private static String format(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
