/*
 * Base for views shown inside VideoPlayActivity. The constructor loads the chapter list for the
 * current user's video from LectureCache and copies the chapter index, video type and line index
 * from the activity. It then builds the view through createView.
 */
package com.evdanix.video.base;

import android.content.Context;
import android.view.View;

import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.db.LectureDbManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseVideoView {
    public Context context;

    public View view;

    private UserVideoInfo userVideoInfo;

    public int lineIndex;

    public int chapterIndex;

    public List<Video.Chapters> chapters;

    public final int videoType;

    /**
     * context must be a VideoPlayActivity; any other Context makes the casts throw
     * ClassCastException.
     */
    public BaseVideoView(Context context) {
        this.context = context;
        chapterIndex = ((VideoPlayActivity) context).chapterIndex;
        chapters = new ArrayList<>();
        chapters.clear();
        userVideoInfo = LectureDbManager.getInstance().getUserVideoInfo(context);
        // If the cache holds no video for the user, chapters stays an empty list.
        if (LectureCache.getInstance().getVideo(context, userVideoInfo) != null) {
            chapters = LectureCache.getInstance().getVideo(context, userVideoInfo).getChapters();
        }
        // createView runs before videoType and lineIndex are assigned, so it sees both as 0.
        // chapters and chapterIndex are already set at that point.
        view = createView();
        videoType = ((VideoPlayActivity) context).getVideoType();
        // lineIndex is taken from the activity's shareInterval.
        lineIndex = ((VideoPlayActivity) context).shareInterval;
    }

    public abstract View createView();


    public View getView() {
        return view;
    }


    /**
     * Unlike the constructor, this does not check whether the cache holds a video, so a null
     * result throws NullPointerException.
     */
    protected void loadChapters() {
        chapters.clear();
        userVideoInfo = LectureDbManager.getInstance().getUserVideoInfo(context);
        chapters = LectureCache.getInstance().getVideo(context, userVideoInfo).getChapters();
    }

}
