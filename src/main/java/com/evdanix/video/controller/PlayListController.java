/*
 * Turns the cached course tree into one flat row list and keeps the activity's current-lecture
 * fields in step with the row chosen. reloadData reads the tree from LectureCache by
 * activity.courseId, rebuilds playList and the chapter lists, has the activity apply upload
 * progress, finds activity.lectureId's row and then calls refresh. refresh reads each row's
 * download state from VideoDownloadDao and redraws. playAt copies a row's lecture into the
 * activity and starts playback there; lectures and chapterPositions are the same list objects as
 * playList and chapterHeaderPositions, so both names see every change.
 */
package com.evdanix.video.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdanix.notice.utils.ImageLoader;
import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.base.BasePage;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.db.UploadDao;
import com.evdanix.video.db.VideoDownloadDao;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The course player's play list (a page of its content pager, and the data of its full-screen
 * chapter list): the course's lectures in order; with chapter names shown, each chapter starts with
 * a header row that repeats its first lecture (chapterHeaderPositions, chapterNames). chapterRank
 * is the row playing. A tap on a row plays it.
 */
public class PlayListController extends BasePage {
    private final VideoPlayActivity activity;
    private final View view;
    private final SimpleDraweeView banner;
    /**
     * The adapter reads playList directly, so each change to the rows must be followed by
     * notifyDataSetChanged, as refresh does.
     */
    private final ListAdapter adapter = new ListAdapter();
    /**
     * Taken from the activity at construction; while it is null, no header rows are built and
     * saveStudyRecord saves nothing.
     */
    private UserVideoInfo userInfo;

    /**
     * reloadData clears and refills this list in place, which keeps the lectures alias on the same
     * rows.
     */
    public List<Video.Lecture> playList = new ArrayList<>();
    /** The same rows, as the chapter list reads them. */
    public List<Video.Lecture> lectures = playList;
    /** The header rows after the first (row 0 heads the first chapter). */
    public List<Integer> chapterHeaderPositions = new ArrayList<>();
    public List<Integer> chapterPositions = chapterHeaderPositions;
    /**
     * Holds one name per chapter that has lectures, numbered by the chapter's index in the whole
     * tree: if chapter 0 is empty and chapter 1 is not, the first name is numbered 2.
     */
    public List<String> chapterNames = new ArrayList<>();
    public List<String> sectionIds = new ArrayList<>();
    /**
     * Counts real lectures only; header rows are left out.
     */
    public int lectureCount;
    /**
     * reloadData and playAt always set chapterRank and currentPosition together. Both are row
     * indexes that count header rows.
     */
    public int chapterRank;
    public int currentPosition;
    public CacheStates cacheStates = new CacheStates();

    public PlayListController(VideoPlayActivity activity) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.page_play_list, null);
        banner = (SimpleDraweeView) view.findViewById(R.id.sd_play_list_banner);
        ListView listView = (ListView) view.findViewById(R.id.lv_play_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // A header row holds the same lecture as the row after it, so a tap on it is
                // ignored.
                boolean header = userInfo != null && userInfo.isShowChapterName()
                        && (position == 0 || chapterHeaderPositions.contains(position));
                if (!header) {
                    playAt(position);
                }
            }
        });
        userInfo = activity.userVideoInfo;
    }

    @Override
    public View getView() {
        return view;
    }

    public void setUserInfo(UserVideoInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** The user may have changed (a login, VIP): the rows are drawn again. */
    public void refreshUserState() {
        adapter.notifyDataSetChanged();
    }

    /** Rebuilds the rows from the saved course and finds the lecture playing. */
    public void reloadData() {
        Video video = LectureCache.getInstance().getVideo(activity, activity.courseId);
        if (video == null || video.getChapters() == null) {
            return;
        }
        // Header rows are decided once per rebuild, so a change of isShowChapterName needs another
        // reloadData to add or drop them.
        boolean headers = userInfo != null && userInfo.isShowChapterName();
        playList.clear();
        chapterHeaderPositions.clear();
        chapterNames.clear();
        sectionIds.clear();
        lectureCount = 0;
        for (int i = 0; i < video.getChapters().size(); i++) {
            Video.Chapters chapter = video.getChapters().get(i);
            if (chapter.lectures == null || chapter.lectures.isEmpty()) {
                continue;
            }
            chapterNames.add("第" + (i + 1) + "章：" + chapter.getChapterName());
            sectionIds.add(String.valueOf(chapter.getId()));
            if (headers) {
                // Row 0 is never recorded. For example, chapters of 3 and 2 lectures give a header
                // at 0, lectures at 1 to 3, a header at 4 and lectures at 5 and 6;
                // chapterHeaderPositions is then [4] and lectureCount is 5.
                if (!playList.isEmpty()) {
                    chapterHeaderPositions.add(playList.size());
                }
                playList.add(chapter.lectures.get(0));
            }
            lectureCount += chapter.lectures.size();
            playList.addAll(chapter.lectures);
        }
        // A header row is the same Lecture object as its chapter's first lecture, so progress
        // applied to one shows on both.
        activity.applyUploadProgress(playList);
        for (int i = 0; i < playList.size(); i++) {
            // Header rows are skipped so that the match lands on the lecture's own row. The first
            // match wins, and when none matches, chapterRank keeps its earlier value.
            if (playList.get(i).getId() == activity.lectureId && !(headers && (i == 0 || chapterHeaderPositions.contains(i)))) {
                chapterRank = i;
                break;
            }
        }
        currentPosition = chapterRank;
        refresh();
    }

    /** Plays the row: its lecture becomes the player's. */
    public void playAt(int position) {
        if (position < 0 || position >= playList.size()) {
            return;
        }
        Video.Lecture lecture = playList.get(position);
        chapterRank = position;
        currentPosition = position;
        // All of the activity's current-lecture fields are written before playback starts below.
        activity.playIndex = position;
        activity.lectureId = lecture.getId();
        activity.videoIdText = String.valueOf(lecture.getId());
        activity.videoName = lecture.getLectureName();
        activity.chapterId = lecture.getChapterId();
        // The chapter comes through the lecture table, so a lecture missing from that table leaves
        // the chapter name empty.
        Video.Chapters chapter = LectureCache.getInstance().getChapterOfLecture(activity, lecture.getId());
        activity.chapterName = chapter == null ? "" : chapter.getChapterName();
        activity.resetRetryFlags();
        activity.playDuiaVideo(activity.videoIdText);
        activity.refreshChapterList();
        refresh();
    }

    /** The download states and the row playing are drawn again. */
    public void refresh() {
        // Runs one dao query per row; a header row repeats its lecture's query and stores the same
        // entry.
        VideoDownloadDao dao = new VideoDownloadDao(activity);
        cacheStates.states.clear();
        for (Video.Lecture lecture : playList) {
            String state = dao.getCacheState(lecture.getId());
            if (state != null) {
                cacheStates.states.put(lecture.getId(), state);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Keeps how far (ms) the lecture playing was watched, as a share of its length, for upload. */
    public void saveStudyRecord(long position) {
        int duration = activity.videoView.getDuration();
        // A zero duration would divide by zero below, and chapterRank can point past a list that a
        // reload has shortened.
        if (chapterRank >= playList.size() || duration <= 0 || userInfo == null) {
            return;
        }
        // For example, 90 000 ms watched of 120 000 gives 75; a position past the end is capped at
        // 100.
        long progress = Math.min(100, position * 100 / duration);
        UploadDao.getInstance().saveUpload(activity, userInfo.getUserId(), activity.courseId,
                playList.get(chapterRank).getId(), String.valueOf(progress));
    }

    public void setBannerImage(String url) {
        banner.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(banner, url);
    }

    /** The page holds nothing to stop while the player is away. */
    public void onPagePause() {
    }

    /** The download state of each lecture that has one ("true" done, "false" running, "1" lost). */
    public static class CacheStates {
        /**
         * Keyed by lecture id; a lecture whose dao state is null has no entry.
         */
        final Map<Integer, String> states = new HashMap<>();

        public boolean contains(Integer lectureId) {
            return states.containsKey(lectureId);
        }

        public String getState(Integer lectureId) {
            return states.get(lectureId);
        }
    }

    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return playList.size();
        }

        @Override
        public Object getItem(int position) {
            return playList.get(position);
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
            TextView name = (TextView) convertView.findViewById(R.id.tv_play_list_name);
            TextView state = (TextView) convertView.findViewById(R.id.tv_play_list_state);
            Video.Lecture lecture = playList.get(position);
            boolean header = userInfo != null && userInfo.isShowChapterName()
                    && (position == 0 || chapterHeaderPositions.contains(position));
            if (header) {
                // Row 0 names chapter 0, and the header at index k of chapterHeaderPositions names
                // chapter k + 1, so with [4], row 4 shows chapterNames[1].
                int chapter = position == 0 ? 0 : chapterHeaderPositions.indexOf(position) + 1;
                name.setText(chapterNames.get(chapter));
                state.setText("");
            } else {
                name.setText(lecture.getLectureName());
                name.setSelected(position == chapterRank);
                // Only the state "true" shows the done label; running or lost downloads show
                // nothing.
                state.setText("true".equals(cacheStates.getState(lecture.getId()))
                        ? activity.getString(R.string.video_download_done) : "");
            }
            return convertView;
        }
    }
}
