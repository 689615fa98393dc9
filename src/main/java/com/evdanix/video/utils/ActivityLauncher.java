package com.evdanix.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdanix.video.bean.Video;

/**
 * Opens the video module's screens: any screen with extras, and the course player with a lecture
 * (the extras VideoPlayActivity reads when "fromapp" is set). An activity or fragment opens the
 * player for a result (request 1), so the study list hears how it ended.
 */
public class ActivityLauncher {

    public static void start(Context context, Class<?> screen, Bundle extras) {
        Intent intent = new Intent(context, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * chapterId 0 takes the lecture's chapter; chapterRank is the chapter's title as the list
     * shows it; progress is where to resume, in ms.
     */
    public static void startVideoPlay(Context context, Class<?> player, Video.Course course, int chapterId,
                                      Video.Lecture lecture, String chapterRank, long progress) {
        Intent intent = playIntent(context, player, course, chapterId, lecture, chapterRank, progress);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void startVideoPlay(Fragment fragment, Class<?> player, Video.Course course, int chapterId,
                                      Video.Lecture lecture, String chapterRank, long progress) {
        fragment.startActivityForResult(playIntent(fragment.getActivity(), player, course, chapterId, lecture,
                chapterRank, progress), 1);
    }

    private static Intent playIntent(Context context, Class<?> player, Video.Course course, int chapterId,
                                     Video.Lecture lecture, String chapterRank, long progress) {
        Intent intent = new Intent(context, player);
        intent.putExtra("fromapp", true);
        intent.putExtra("id", lecture == null ? 0 : lecture.getId());
        intent.putExtra("chapterId", chapterId != 0 || lecture == null ? chapterId : lecture.getChapterId());
        intent.putExtra("chapterRank", chapterRank);
        intent.putExtra("videoName", lecture == null ? null : lecture.getLectureName());
        intent.putExtra("diccodeName", course == null ? null : course.getTitle());
        intent.putExtra("play_progress", progress);
        return intent;
    }
}
