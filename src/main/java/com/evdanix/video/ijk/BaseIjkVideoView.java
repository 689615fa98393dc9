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

import com.evdanix.video.R;
import com.evdanix.video.bean.VideoUrlBean;
import com.tencent.mars.xlog.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player core of the two video views (LandIjkVideoView, MyIjkVideoView): an ijk player on a
 * SurfaceView, a title, the definition, play/pause, a seek bar with the time, and one tip layer.
 * Each view inflates its own layout and names these parts' ids; its hooks say what the end of a
 * video, a player error and a source that cannot be opened do, and how the definition shows.
 */
public abstract class BaseIjkVideoView extends RelativeLayout {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    protected IjkMediaPlayer player;
    protected int mCurrentState = STATE_IDLE;
    /** Whether playback should run once prepared and after the activity comes back. */
    protected boolean playWanted = true;
    protected boolean showDis;
    protected long lastPosition;
    protected String dataSource;
    protected List<VideoUrlBean> urls = new ArrayList<>();
    protected int urlIndex;
    private SurfaceHolder surfaceHolder;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            showProgress();
            if (mCurrentState == STATE_PLAYING) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    protected final TextView title, definition, play, time, tipText, tipAction;
    protected final SeekBar seekBar;
    protected final View tip;

    protected BaseIjkVideoView(Context context, AttributeSet attrs, int layout, int surfaceId, int titleId,
                               int definitionId, int playId, int timeId, int seekId, int tipId, int tipTextId,
                               int tipActionId) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(layout, this, true);
        title = findViewById(titleId);
        definition = findViewById(definitionId);
        play = findViewById(playId);
        time = findViewById(timeId);
        seekBar = findViewById(seekId);
        tip = findViewById(tipId);
        tipText = findViewById(tipTextId);
        tipAction = findViewById(tipActionId);

        ((SurfaceView) findViewById(surfaceId)).getHolder().addCallback(new SurfaceHolder.Callback() {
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
    }

    /** The log tag of the view. */
    protected abstract String tag();

    /** Shows or hides the definition switch (and what goes with it) for showDis and the URLs. */
    protected abstract void updateDefinition();

    /** The video played to its end. */
    protected abstract void onPlaybackCompleted();

    /** The player failed while loading or playing: the activity tries another line. */
    protected abstract void onPlayerError();

    /** The source could not be opened at all. */
    protected abstract void onOpenError();

    /** Where a prepared source starts, in ms. */
    protected long startPosition() {
        return lastPosition;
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
    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    /** The addresses of one lecture on the current line; plays the first. */
    public void setVideoUrlList(List<VideoUrlBean> list) {
        urls = new ArrayList<>(list);
        urlIndex = 0;
        playUrl();
    }

    protected void playUrl() {
        updateDefinition();
        setDataSource(urls.get(urlIndex).getVideoUrl());
    }

    /** Plays a URL or a file path from startPosition(). */
    public void setDataSource(String path) {
        dataSource = path;
        releasePlayer();
        hideTip();
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(mp -> {
            mCurrentState = STATE_PREPARED;
            seekBar.setMax((int) mp.getDuration());
            long position = startPosition();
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
            onPlaybackCompleted();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Log.e(tag(), "play error " + what + "/" + extra + " " + dataSource);
            mCurrentState = STATE_ERROR;
            onPlayerError();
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
            Log.e(tag(), "cannot open " + path + ": " + e);
            mCurrentState = STATE_ERROR;
            onOpenError();
        }
    }

    protected boolean isInPlaybackState() {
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

    /** Stops the player and keeps it for another source. */
    public void stopPlay() {
        handler.removeCallbacks(progressTick);
        if (player != null) {
            player.reset();
            mCurrentState = STATE_IDLE;
        }
    }

    /** Releases the player; clearTarget also drops the wish to play. */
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

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Before another line or source: the position so far is kept for the next source. */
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

    protected void showTip(int text, int action, OnClickListener listener) {
        tipText.setText(text);
        tipAction.setVisibility(action == 0 ? GONE : VISIBLE);
        if (action != 0) {
            tipAction.setText(action);
        }
        tipAction.setOnClickListener(listener);
        tip.setVisibility(VISIBLE);
    }

    protected void hideTip() {
        tip.setVisibility(GONE);
    }

    protected void showProgress() {
        int position = getCurrentPosition();
        seekBar.setProgress(position);
        time.setText(format(position) + "/" + format(getDuration()));
    }

    private static String format(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
