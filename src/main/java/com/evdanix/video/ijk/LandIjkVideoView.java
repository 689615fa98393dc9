package com.evdanix.video.ijk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdanix.video.HorizontalVideoActivity;
import com.evdanix.video.R;
import com.evdanix.video.bean.VideoUrlBean;
import com.evdanix.video.utils.AddVideoChecker;
import com.tencent.mars.xlog.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The landscape player view of HorizontalVideoActivity: an ijk player on a SurfaceView with a title
 * bar (definition, exercises in K12 mode), play/pause, a seek bar with the time, and one tip layer
 * for the mobile-network pause and the load and play errors. It calls back its activity to switch
 * the line on a player error, to reload the URLs, to mark the video finished and to open the
 * exercises.
 */
public class LandIjkVideoView extends RelativeLayout {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    private IjkMediaPlayer player;
    private int mCurrentState = STATE_IDLE;
    /** Whether playback should run once prepared and after the activity comes back. */
    private boolean playWanted = true;
    private boolean isK12;
    private boolean showDis;
    private int lastPosition;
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

    private TextView title, definition, exercises, play, time, tipText, tipAction;
    private SeekBar seekBar;
    private View tip;

    public LandIjkVideoView(Context context) {
        this(context, null);
    }

    public LandIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_land_video, this, true);
        title = findViewById(R.id.land_title);
        definition = findViewById(R.id.land_definition);
        exercises = findViewById(R.id.land_exercises);
        play = findViewById(R.id.land_play);
        time = findViewById(R.id.land_time);
        seekBar = findViewById(R.id.land_seek);
        tip = findViewById(R.id.land_tip);
        tipText = findViewById(R.id.land_tip_text);
        tipAction = findViewById(R.id.land_tip_action);

        ((SurfaceView) findViewById(R.id.land_surface)).getHolder().addCallback(new SurfaceHolder.Callback() {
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
        definition.setOnClickListener(v -> {
            // The next definition plays on from where this one is.
            if (urls.size() > 1) {
                lastPosition = getCurrentPosition();
                urlIndex = (urlIndex + 1) % urls.size();
                playUrl();
            }
        });
        exercises.setOnClickListener(v -> {
            if (host() != null) {
                host().openExercises();
            }
        });
    }

    private HorizontalVideoActivity host() {
        return getContext() instanceof HorizontalVideoActivity ? (HorizontalVideoActivity) getContext() : null;
    }

    public void setIsK12(boolean isK12) {
        this.isK12 = isK12;
    }

    /** K12 lectures lead on to their exercises. */
    public void initK12Mode() {
        exercises.setVisibility(isK12 ? VISIBLE : GONE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** Whether the definition switch shows (online sources). */
    public void setShowDis(boolean showDis) {
        this.showDis = showDis;
        updateDefinition();
    }

    /** Where the next source starts, in ms. */
    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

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
        boolean show = showDis && urls.size() > 1;
        definition.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            definition.setText(String.valueOf(urls.get(urlIndex).getVideoDefinition()));
        }
    }

    /** Plays a URL or a file path from lastPosition. */
    public void setDataSource(String path) {
        dataSource = path;
        releasePlayer();
        hideTip();
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(mp -> {
            mCurrentState = STATE_PREPARED;
            seekBar.setMax((int) mp.getDuration());
            if (lastPosition > 0 && lastPosition < mp.getDuration()) {
                mp.seekTo(lastPosition);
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
                host().setFinishFlag(1);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Log.e("LandIjkVideoView", "play error " + what + "/" + extra + " " + dataSource);
            mCurrentState = STATE_ERROR;
            if (host() != null) {
                host().switchPlayerLine();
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
            Log.e("LandIjkVideoView", "cannot open " + path + ": " + e);
            mCurrentState = STATE_ERROR;
            showPlayError();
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

    public void pause() {
        playWanted = false;
        if (isPlaying()) {
            player.pause();
            mCurrentState = STATE_PAUSED;
        }
        play.setText(R.string.video_play);
        showProgress();
    }

    /** Back in front: playback goes on unless a tip is waiting for the user. */
    public void resumePlayback() {
        if (tip.getVisibility() != VISIBLE && mCurrentState == STATE_PAUSED) {
            start();
        } else if (mCurrentState == STATE_PREPARING || mCurrentState == STATE_IDLE) {
            playWanted = true;
        }
    }

    public void stopPlayback() {
        handler.removeCallbacks(progressTick);
        if (player != null) {
            lastPosition = getCurrentPosition();
            player.reset();
            mCurrentState = STATE_IDLE;
        }
    }

    /** Releases the player; clearTarget also drops the wish to play. */
    public void release(boolean clearTarget) {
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

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Before another line: the position so far is kept for the next source. */
    public void resetPlayer() {
        if (isInPlaybackState()) {
            lastPosition = getCurrentPosition();
        }
        releasePlayer();
        hideTip();
    }

    /** The position in ms; 0 before the source is prepared. */
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) player.getCurrentPosition() : 0;
    }

    /** The duration in ms; 0 before the source is prepared. */
    public int getDuration() {
        return isInPlaybackState() ? (int) player.getDuration() : 0;
    }

    /** 5 once the video played to its end. */
    public int getmCurrentState() {
        return mCurrentState;
    }

    /**
     * On mobile data: playback goes on if the user allowed mobile data (AddVideoChecker), else it
     * waits for the user's go-ahead.
     */
    public void showMobileNetworkTip() {
        if (AddVideoChecker.getInstance().isAllowMobileNetwork(getContext())) {
            start();
            return;
        }
        showTip(R.string.video_mobile_tip, R.string.video_go_on, v -> start());
    }

    public void showLoadError() {
        showTip(R.string.video_load_error, R.string.video_retry, v -> {
            hideTip();
            if (host() != null) {
                host().reloadVideo();
            }
        });
    }

    public void showPlayError() {
        showTip(R.string.video_play_error, 0, null);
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
