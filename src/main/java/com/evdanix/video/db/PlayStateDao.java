package com.evdanix.video.db;

import android.content.Context;

import com.evdanix.video.bean.PlayState;
import com.evdanix.video.bean.Video;

import java.util.List;

/**
 * What the user has watched of a chapter, from the play records.
 */
public class PlayStateDao {
    private static PlayStateDao instance;

    public static synchronized PlayStateDao getInstance() {
        if (instance == null) {
            instance = new PlayStateDao();
        }
        return instance;
    }

    /** Null when the chapter is not in a saved course. */
    public PlayState.PlayStateChapterByUser getChapterState(Context context, int chapterId) {
        List<Video.Lecture> lectures = LectureCache.getInstance().getLectures(context, chapterId);
        if (lectures == null) {
            return null;
        }
        for (Video.Lecture lecture : lectures) {
            if (!PlayRecordDao.getInstance().hasRecord(context, lecture.getId())) {
                return new PlayState.PlayStateChapterByUser(0);
            }
        }
        return new PlayState.PlayStateChapterByUser(1);
    }
}
