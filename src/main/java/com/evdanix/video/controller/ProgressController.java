/*
 * Shows each play-list row with its watched share. reloadProgress copies the rows of
 * activity.playListController.playList into its own list, has the activity apply upload progress
 * to them and redraws. setPlayIndex stores the row to mark and then reloads. The rows are taken at
 * reload time, so a change to the play list appears here only after the next reloadProgress.
 */
package com.evdanix.video.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.base.BasePage;
import com.evdanix.video.bean.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * The course player's progress page: each lecture of the play list with how far the user watched
 * it (the upload records, VideoPlayActivity.applyUploadProgress); the row playing is marked.
 */
public class ProgressController extends BasePage {
    private final VideoPlayActivity activity;
    private final View view;
    private final List<Video.Lecture> lectures = new ArrayList<>();
    private final ProgressAdapter adapter = new ProgressAdapter();
    /**
     * Set to -1 so that no row is marked until setPlayIndex is called; the index counts header
     * rows as the play list does.
     */
    private int playIndex = -1;

    public ProgressController(VideoPlayActivity activity) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.page_progress, null);
        ((ListView) view.findViewById(R.id.lv_progress)).setAdapter(adapter);
    }

    @Override
    public View getView() {
        return view;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
        reloadProgress();
    }

    public void reloadProgress() {
        lectures.clear();
        // With no play list yet, the page shows no rows.
        if (activity.playListController != null) {
            // Copies the references, not the lectures: progress applied below lands on the same
            // objects the play list draws. Any header rows appear here too, repeating their
            // chapter's first lecture.
            lectures.addAll(activity.playListController.playList);
            activity.applyUploadProgress(lectures);
        }
        adapter.notifyDataSetChanged();
    }

    public void release() {
        lectures.clear();
    }

    private class ProgressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return lectures.size();
        }

        @Override
        public Object getItem(int position) {
            return lectures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_play_list, parent, false);
            }
            Video.Lecture lecture = lectures.get(position);
            TextView name = (TextView) convertView.findViewById(R.id.tv_play_list_name);
            name.setText(lecture.getLectureName());
            name.setSelected(position == playIndex);
            ((TextView) convertView.findViewById(R.id.tv_play_list_state)).setText(lecture.getProgress() + "%");
            return convertView;
        }
    }
}
