package com.evdanix.video.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdanix.video.DialogActivity;
import com.evdanix.video.R;
import com.evdanix.video.bean.Video;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.db.VideoDownloadDao;
import com.evdanix.video.download.DownloadService;
import com.evdanix.video.download.api.DownloadApiHelper;
import com.evdanix.video.utils.AddVideoChecker;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.utils.PrefUtils;
import com.evdanix.video.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The download panel of a course (the player's and the cached-course screen's): the course's
 * lectures with their download state; a tap adds the lecture to the downloads. Over mobile data,
 * unless the user allows it (AddVideoChecker) or said go on (preference "isgoonvideo", written by
 * DialogActivity), the tapped lecture waits in selectedItem / pendingItems while DialogActivity
 * asks. The close, cache-manager and path buttons go to the owner's click listener.
 */
public class PlayPopupWindow extends PopupWindow {
    private final Activity activity;
    private final int skuId;
    private final int courseId;
    private final int dicCodeId;
    private final List<Video.Lecture> lectures = new ArrayList<>();
    private final LectureAdapter adapter = new LectureAdapter();
    private final VideoDownloadDao downloadDao;
    /** The course's title, which the downloads keep as the course's name. */
    private String courseName;

    /** The lectures added to the downloads since the panel was opened. */
    public List<Video.Lecture> checkedItems = new ArrayList<>();
    /** The lectures waiting for the mobile-data answer. */
    public List<Video.Lecture> pendingItems = new ArrayList<>();
    /** The lecture tapped last while waiting for the mobile-data answer. */
    public Video.Lecture selectedItem;

    public PlayPopupWindow(Activity activity, View.OnClickListener listener, String tag, View parent, int skuId,
                           int courseId, int dicCodeId) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_play_download, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.skuId = skuId;
        this.courseId = courseId;
        this.dicCodeId = dicCodeId;
        downloadDao = new VideoDownloadDao(activity);
        View view = getContentView();
        view.findViewById(R.id.pop_close_fl).setOnClickListener(listener);
        view.findViewById(R.id.po_down_hcgl).setOnClickListener(listener);
        view.findViewById(R.id.pop_down_choosepath_tv).setOnClickListener(listener);
        ListView listView = (ListView) view.findViewById(R.id.pop_down_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(lectures.get(position));
            }
        });
        DownloadApiHelper.getInstance(activity).init();
        refreshData();
    }

    /** Reloads the course's lectures and their states. */
    public void refreshData() {
        lectures.clear();
        Video video = LectureCache.getInstance().getVideo(activity, courseId);
        if (video != null && video.getCourse() != null) {
            courseName = video.getCourse().getTitle();
        }
        if (video != null && video.getChapters() != null) {
            for (Video.Chapters chapter : video.getChapters()) {
                if (chapter.lectures != null) {
                    lectures.addAll(chapter.lectures);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        refreshData();
    }

    /** Shows the download states again. */
    public void updateState() {
        adapter.notifyDataSetChanged();
    }

    public void onShow() {
        refreshData();
    }

    /** Adds a lecture to the downloads, or asks first over mobile data. */
    public void select(Video.Lecture lecture) {
        if (lecture == null) {
            return;
        }
        if (downloadDao.exists(lecture.getId())) {
            ToastUtils.showToast(activity, activity.getString(R.string.video_download_exists), 0);
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity, activity.getString(R.string.ssx_no_net), 0);
            return;
        }
        if (!NetworkUtils2.isWifi(activity) && !AddVideoChecker.getInstance().isAllowMobileNetwork(activity)
                && !PrefUtils.getBoolean(activity, "isgoonvideo", false)) {
            selectedItem = lecture;
            pendingItems.clear();
            pendingItems.add(lecture);
            activity.startActivity(new Intent(activity, DialogActivity.class));
            return;
        }
        continueDownload(java.util.Collections.singletonList(lecture),
                DownloadService.getDownloadManager(activity).getDataRes(activity));
    }

    /** Adds the lectures to the downloads (the line comes from the engine's own setting). */
    public void continueDownload(List<Video.Lecture> items, int dataRes) {
        for (final Video.Lecture lecture : new ArrayList<>(items)) {
            DownloadApiHelper.getInstance(activity).startCacheTask(courseId, lecture.getId(), lecture.getType(), courseName,
                    new com.evdanix.video.download.api.DownloadUrlLoader.ResultCallback() {
                        @Override
                        public void onResult(int state, String downloadPath) {
                            if (state == 1) {
                                checkedItems.add(lecture);
                                ToastUtils.showToast(activity, activity.getString(R.string.video_download_added), 0);
                            }
                            updateState();
                        }
                    });
        }
        pendingItems.clear();
        selectedItem = null;
    }

    private class LectureAdapter extends BaseAdapter {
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
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_pop_download, parent, false);
            }
            Video.Lecture lecture = lectures.get(position);
            ((TextView) convertView.findViewById(R.id.tv_pop_lecture)).setText(lecture.getLectureName());
            String state = "";
            if (downloadDao.exists(lecture.getId())) {
                state = activity.getString(downloadDao.isDownloaded(lecture.getId())
                        ? R.string.video_download_done : R.string.video_download_running);
            }
            ((TextView) convertView.findViewById(R.id.tv_pop_state)).setText(state);
            return convertView;
        }
    }
}
