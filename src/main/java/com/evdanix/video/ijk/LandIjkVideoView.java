package com.evdanix.video.ijk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evdanix.video.HorizontalVideoActivity;
import com.evdanix.video.R;
import com.evdanix.video.utils.AddVideoChecker;

/**
 * The landscape player view of HorizontalVideoActivity: an ijk player on a SurfaceView with a title
 * bar (definition, exercises in K12 mode), play/pause, a seek bar with the time, and one tip layer
 * for the mobile-network pause and the load and play errors. It calls back its activity to switch
 * the line on a player error, to reload the URLs, to mark the video finished and to open the
 * exercises.
 */
public class LandIjkVideoView extends BaseIjkVideoView {

    private boolean isK12;

    private final TextView exercises;

    public LandIjkVideoView(Context context) {
        this(context, null);
    }

    public LandIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_land_video, R.id.land_surface, R.id.land_title, R.id.land_definition,
                R.id.land_play, R.id.land_time, R.id.land_seek, R.id.land_tip, R.id.land_tip_text,
                R.id.land_tip_action);
        exercises = findViewById(R.id.land_exercises);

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

    @Override
    protected String tag() {
        return "LandIjkVideoView";
    }

    public void setIsK12(boolean isK12) {
        this.isK12 = isK12;
    }

    /** K12 lectures lead on to their exercises. */
    public void initK12Mode() {
        exercises.setVisibility(isK12 ? VISIBLE : GONE);
    }

    @Override
    protected void updateDefinition() {
        boolean show = showDis && urls.size() > 1;
        definition.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            definition.setText(String.valueOf(urls.get(urlIndex).getVideoDefinition()));
        }
    }

    @Override
    protected void onPlaybackCompleted() {
        if (host() != null) {
            host().setFinishFlag(1);
        }
    }

    @Override
    protected void onPlayerError() {
        if (host() != null) {
            host().switchPlayerLine();
        }
    }

    @Override
    protected void onOpenError() {
        showPlayError();
    }

    /** Stops the player; the position so far is kept for the next source. */
    public void stopPlayback() {
        if (player != null) {
            lastPosition = getCurrentPosition();
        }
        stopPlay();
    }

    /** Releases the player; clearTarget also drops the wish to play. */
    public void release(boolean clearTarget) {
        releasePlayer(clearTarget);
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
}
