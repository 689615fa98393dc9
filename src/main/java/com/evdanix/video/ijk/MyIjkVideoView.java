package com.evdanix.video.ijk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.utils.PrefUtils;
import com.evdanix.video.view.DefinitionPopup;

/**
 * The course player's video view in VideoPlayActivity: an ijk player on a SurfaceView with a title
 * bar (title, definition, line, download), play/pause, a seek bar with the time, the learners'
 * count, full screen, and one tip layer for no network, errors, reloads and the mobile-network
 * pause. It calls back its activity: the next lecture at the end, the other line on a player error
 * or on the line button, the position reached when it pauses, the download panel, a reload.
 */
public class MyIjkVideoView extends BaseIjkVideoView {

    /** A popup of the view (the definition list) while it shows; the activity's back closes it. */
    public PopupWindow popupWindow;

    private int courseId;

    private final TextView line, num;
    private final View titleBar, controlBar;

    public MyIjkVideoView(Context context) {
        this(context, null);
    }

    public MyIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_my_video, R.id.my_surface, R.id.my_title, R.id.my_definition,
                R.id.my_play, R.id.my_time, R.id.my_seek, R.id.my_tip, R.id.my_tip_text, R.id.my_tip_action);
        titleBar = findViewById(R.id.my_title_bar);
        controlBar = findViewById(R.id.my_control_bar);
        line = findViewById(R.id.my_line);
        num = findViewById(R.id.my_num);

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

    @Override
    protected String tag() {
        return "MyIjkVideoView";
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    /** The number of learners of the lectures shown. */
    public void setNum(int count) {
        num.setText(getResources().getString(R.string.video_learners, count));
    }

    /** The definition switch shows with more than one address, the line switch with any (online). */
    @Override
    protected void updateDefinition() {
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

    /** From the position the player was opened at, else from lastPosition. */
    @Override
    protected long startPosition() {
        long position = lastPosition;
        if (host() != null && host().playProgress > 0) {
            position = host().playProgress;
            host().playProgress = 0;
        }
        return position;
    }

    @Override
    protected void onPlaybackCompleted() {
        if (host() != null) {
            host().saveWatchProgress(getDuration());
            host().playNextVideo();
        }
    }

    @Override
    protected void onPlayerError() {
        if (host() != null) {
            host().switchVideoLine();
        }
    }

    @Override
    protected void onOpenError() {
        showErrorView();
    }

    /** Pauses and tells the activity the position reached. */
    @Override
    public void pause() {
        super.pause();
        if (isInPlaybackState() && host() != null) {
            host().saveWatchProgress(getCurrentPosition());
        }
    }

    /** Goes on unless a tip waits for the user. */
    public void resumeVideo() {
        resumePlayback();
    }

    /** The activity is in front again. */
    public void onActivityResume() {
        resumeVideo();
    }

    /** The position reached, in ms. */
    public int getWatchTime() {
        return getCurrentPosition();
    }

    /** Before another source: the position so far is kept for it, and playback is wanted again. */
    @Override
    public void resetPlayer() {
        super.resetPlayer();
        playWanted = true;
    }

    /** Playback failed on both lines. */
    public void stopForError() {
        stopPlay();
        showErrorView();
    }

    public void releaseResources() {
        destroy();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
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
}
