/*
 * Robolectric tests of the video module's offline screens: the download queue, the cache manager,
 * a cached course's lecture list, the offline player and the cached notes viewer. Before each
 * test, device() fixes the storage figures and makes Wi-Fi the active network. studyList logs in
 * and opens course 701's study list. add queues lectures through DownloadApiHelper.startCacheTask,
 * and the tests follow them through the DownloadService queue and the VideoDownloadDao table, and
 * check their files under the external files directory. Taking the server's player lines down and
 * up forces failures, line fallback and retries. The offline player tests reach its private
 * MediaPlayer by reflection and raise its surface callbacks by hand.
 */
package com.evdanix.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.cache.NewCacheActivity;
import com.evdanix.video.cache.NewHasCacheActivity;
import com.evdanix.video.cache.PlayCacheVideoActivity;
import com.evdanix.video.cache.ShowCacheLectureActivity;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.bean.PlayRecords;
import com.evdanix.video.db.LectureDbManager;
import com.evdanix.video.db.PlayRecordDao;
import com.evdanix.video.db.VideoDownloadDao;
import com.evdanix.video.download.DownloadInfo;
import com.evdanix.video.download.DownloadService;
import com.evdanix.video.download.NewDownloadActivity;
import com.evdanix.video.download.api.DownloadApiHelper;
import com.lidroid.xutils.http.HttpHandler;
import com.lormevio.app_login.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video module's offline screens: the download queue, the cache manager, a cached course, the
 * offline player and cached notes, on files the app downloads from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    /**
     * The stored account that studyList logs in with on every call.
     */
    static final String PHONE = "13800000001", PASSWORD = "abc12345";

    private final Screens s = new Screens();
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /**
     * Runs before each test so that free space and the network type are fixed before any download
     * starts.
     */
    @Before
    public void device() {
        // a device with 32 GB of shared storage, 16 GB free
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With ShadowStatFs's 4096-byte blocks, 8,388,608 blocks make 32 GiB and 4,194,304 make 16
        // GiB, the "16.0G" shown later.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8_388_608, 4_194_304, 4_194_304);
        // the queue starts downloads on Wi-Fi (or with mobile caching allowed)
        ConnectivityManager connectivity = (ConnectivityManager) s.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi as the active network lets the queue start downloads without the mobile-data
        // question.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stop() {
        // Every opened screen is paused, stopped and destroyed before the server helper is
        // stopped.
        opened.forEach(c -> c.pause().stop().destroy());
        s.stop();
    }

    @Test
    public void twoLecturesGoThroughTheQueueOneStoppedAndResumedAndShowUnderTheirCourse() {
        StudyActivity study = studyList();
        // With both lines down, each lecture's download fails on both lines.
        s.server.player().lineDown(1, true);
        s.server.player().lineDown(2, true);
        add(70111);
        add(70112);
        // Both downloads stay in the queue in the FAILURE state, which the cache manager shows as
        // stopped.
        s.await(() -> queue().size() == 2 && queue().stream().allMatch(d -> d.getState() == HttpHandler.State.FAILURE)
                ? true : null, "the downloads did not fail on both lines");

        // 离线 opens the cache manager; its header shows the stopped queue and opens it
        NewCacheActivity cache = (NewCacheActivity) offline(study);
        assertEquals("已经暂停（2）", text(cache, R.id.download_loading_num));
        // The header row opens the download queue screen.
        s.tap(cache, R.id.download_stop_rl_c);
        NewDownloadActivity downloads = (NewDownloadActivity) open(s.next());
        ListView rows = downloads.findViewById(R.id.lv_download);
        assertEquals(2, rows.getCount());

        // The lines come back up, so a restarted download can finish.
        s.server.player().lineDown(1, false);
        s.server.player().lineDown(2, false);
        downloads.findViewById(R.id.start_all).performClick();   // both start again ...
        rows.performItemClick(rows.getChildAt(0), 0, 0);        // ... and the first is stopped at once
        // The first entry is cancelled at once, while the second keeps running.
        assertEquals(HttpHandler.State.CANCELLED, queue().get(0).getState());
        // A finished download leaves this queue, so one entry left means the second has finished.
        s.await(() -> queue().size() == 1 ? true : null, "the second did not finish");
        // rowState gives null until the row is laid out, and the wait continues on null.
        s.await(() -> "已经暂停".equals(rowState(rows, 0)) ? true : null, "the stopped row is not shown stopped");
        rows.performItemClick(rows.getChildAt(0), 0, 0);        // resumed
        // The resumed first download finishing empties the queue.
        s.await(() -> queue().isEmpty() ? true : null, "the first did not finish");

        VideoDownloadDao table = new VideoDownloadDao(s.app);
        for (int lecture : new int[] {70111, 70112}) {
            // Each file is the 8,044 bytes the server sends.
            assertEquals(8044, videoFile(701, lecture).length());
            assertTrue(table.isDownloaded(lecture));
        }
        // back in the cache manager: the course with its two lectures and their size
        controllerOf(cache).pause().resume();
        ListView courses = cache.findViewById(R.id.lv_newcache);
        assertEquals(1, courses.getCount());
        assertEquals("已缓存（2）", text(cache, R.id.tv_title_downloaded_num));
        View row = courses.getAdapter().getView(0, null, courses);
        assertEquals("已缓存2节", ((TextView) row.findViewById(R.id.tv_cachelv_number)).getText().toString());
        // Two files of 8,044 bytes make 16,088 bytes, shown at two decimals as 0.02MB.
        assertEquals("0.02MB", ((TextView) row.findViewById(R.id.tv_cachelv_size)).getText().toString());
    }

    @Test
    public void aDownloadWhoseLineFailsIsFetchedOnTheOtherLineAndAFailedOneRetriedFromTheQueue() {
        StudyActivity study = studyList();
        s.server.player().lineDown(1, true);
        add(70111);   // the engine asks for the other line by itself
        s.await(() -> new VideoDownloadDao(s.app).isDownloaded(70111) ? true : null, "not downloaded");
        // Keeps only this lecture's requests: its address requests, named by lectureId, and its
        // file fetches under media/c70111.
        List<String> asked = s.server.log().stream().filter(l -> l.contains("lectureId=70111") || l.contains("media/c70111"))
                .collect(Collectors.toList());
        assertTrue(asked.get(0).contains("videoLine=1"));
        assertTrue(asked.get(1).contains("line down"));
        assertTrue(asked.get(2).contains("videoLine=2"));
        assertTrue(asked.get(3).contains("line=2"));
        assertEquals(8044, videoFile(701, 70111).length());

        s.server.player().lineDown(2, true);
        add(70112);   // both lines down: it fails
        s.await(() -> queue().size() == 1 && queue().get(0).getState() == HttpHandler.State.FAILURE ? true : null, "no failure");
        s.server.player().lineDown(1, false);
        NewCacheActivity cache = (NewCacheActivity) offline(study);
        s.tap(cache, R.id.download_stop_rl_c);
        NewDownloadActivity downloads = (NewDownloadActivity) open(s.next());
        ListView rows = downloads.findViewById(R.id.lv_download);
        // The failed row offers a retry on tap.
        assertEquals("下载失败点击重试", rowState(rows, 0));
        // Marks the log size so that only requests after the retry are searched.
        int before = s.server.log().size();
        rows.performItemClick(rows.getChildAt(0), 0, 0);   // retried: the other line than the last asked
        s.await(() -> new VideoDownloadDao(s.app).isDownloaded(70112) ? true : null, "not downloaded on retry");
        assertTrue(s.server.log().subList(before, s.server.log().size()).stream()
                .anyMatch(l -> l.contains("lectureId=70112") && l.contains("videoLine=1")));
    }

    @Test
    public void anEjectedCardStopsTheQueueAndDeletingFromTheQueueRemovesFileAndRows() {
        studyList();
        s.server.player().lineDown(1, true);
        s.server.player().lineDown(2, true);
        add(70111);
        s.await(() -> queue().size() == 1 && queue().get(0).getState() == HttpHandler.State.FAILURE ? true : null, "no failure");
        NewDownloadActivity downloads = (NewDownloadActivity) open(new Intent(s.app, NewDownloadActivity.class));
        // The eject broadcast for a card path reaches the queue screen's receiver.
        s.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/sdcard1")));
        s.idle();
        // The eject cancels the failed entry that was still in the queue.
        assertEquals(HttpHandler.State.CANCELLED, queue().get(0).getState());

        s.tap(downloads, R.id.tv_bar_right);   // 编辑
        ListView rows = downloads.findViewById(R.id.lv_download);
        // In edit mode a row click selects the row for deletion.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        s.tap(downloads, R.id.rl_delete);
        // The popup's confirm button carries out the deletion.
        s.tap(shadowOf(s.app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_concel_tv));
        assertTrue(queue().isEmpty());
        // The deletion removes both the table row and the file.
        assertFalse(new VideoDownloadDao(s.app).exists(70111));
        assertFalse(videoFile(701, 70111).exists());
    }

    @Test
    public void aCachedCourseListsItsLecturesPlaysDeletesAndAddsOne() {
        StudyActivity study = studyList();
        // Both lectures are downloaded before the cache manager opens, so it lists them when it is
        // created.
        downloaded(70111);
        downloaded(70112);
        NewCacheActivity cache = (NewCacheActivity) offline(study);
        ListView courses = cache.findViewById(R.id.lv_newcache);
        // Opens the cached course's lecture list.
        courses.performItemClick(courses.getChildAt(0), 0, 0);
        NewHasCacheActivity course = (NewHasCacheActivity) open(s.next());
        SwipeMenuListView lectures = course.findViewById(R.id.lv_newcache);
        // The list fills asynchronously.
        s.await(() -> lectures.getCount() == 2 ? true : null, "the course does not list its two lectures");
        assertEquals("认识厘米", lectureTitle(lectures, 0));
        // 0.02MB is the two 8,044-byte files, and 16.0G is the free space that device()
        // registered.
        assertEquals("已缓存0.02MB,剩下16.0G可用", text(course, R.id.cache_size_text));

        // a lecture plays from its file in the course player
        lectures.performItemClick(lectures.getChildAt(0), 0, 0);
        Intent play = s.next();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player is handed the file's path, so it plays without an address request.
        assertEquals(videoFile(701, 70111).getPath(), play.getStringExtra("cacheVideoPlayPath"));
        assertEquals(70111, play.getIntExtra("id", 0));

        // swiped away: its file and row go
        lectures.smoothOpenMenu(0);
        // Lets the swipe menu open and lay out its buttons.
        s.idle();
        // The first menu button deletes the lecture.
        s.tap(swipeMenuItem(lectures, 0));
        assertEquals(1, lectures.getCount());
        assertFalse(videoFile(701, 70111).exists());
        assertFalse(new VideoDownloadDao(s.app).exists(70111));

        // added again from the course's download panel (the Mine tab's download page never opened);
        // the finished download refreshes the list
        s.tap(course, R.id.rl_addnewvideo);
        ListView panel = shadowOf(s.app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_down_lv);
        panel.performItemClick(panel.getAdapter().getView(0, null, panel), 0, 0);
        assertEquals("已加入缓存列表", s.toast());
        // The finished download refreshes the list back to two lectures.
        s.await(() -> lectures.getCount() == 2 ? true : null, "the added lecture is not listed");
        // the storage path: this device has no removable card
        s.tap(shadowOf(s.app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_down_choosepath_tv));
        // Only the primary storage is mounted, so no path can be chosen.
        assertEquals("您的手机缺少外置SD卡,无法选择!", s.toast());
    }

    @Test
    public void deletingACachedCourseRemovesItsFilesAndRows() {
        // The cache manager is open before the download finishes, so the pause and resume below
        // reload it.
        NewCacheActivity cache = (NewCacheActivity) offline(studyList());
        downloaded(70111);
        controllerOf(cache).pause().resume();
        ListView courses = cache.findViewById(R.id.lv_newcache);
        s.tap(cache, R.id.tv_bar_right);   // 编辑
        // In edit mode the click selects the course for deletion.
        courses.performItemClick(courses.getChildAt(0), 0, 0);
        s.tap(cache, R.id.rl_delete);
        s.tap(shadowOf(s.app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_concel_tv));
        assertEquals("删除完毕", s.toast());
        // The list empties once its only course is gone.
        assertEquals(0, courses.getCount());
        assertFalse(new VideoDownloadDao(s.app).exists(70111));
        assertFalse(videoFile(701, 70111).exists());
    }

    @Test
    public void theOfflinePlayerPlaysTheFileResumesWhereItWasLeftAndSeeksByGesture() {
        studyList();
        String path = downloaded(70111).getPath();
        // Registers a 120 s duration for the downloaded file so that the shadow player can play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(120_000, 0));
        // The array extras run in parallel: index i of each one describes the i-th video to play.
        Intent intent = new Intent(s.app, PlayCacheVideoActivity.class)
                .putExtra("cacheVideoPlayPath", new String[] {path}).putExtra("cacheVideoName", new String[] {"认识厘米"})
                .putExtra("where_cache", new String[] {"第1章"}).putExtra("videoId", new int[] {70111})
                .putExtra("courseId", new int[] {701}).putExtra("diccodename", "长度单位");
        // Kept as a controller rather than started through open, so the test can pause and resume
        // the player.
        ActivityController<? extends Activity> controller = s.controller(intent).setup();
        opened.add(controller);
        PlayCacheVideoActivity player = (PlayCacheVideoActivity) controller.get();
        SurfaceView surface = player.findViewById(R.id.sv);
        // Playback waits for the surface, so the surface is created first.
        surface(player, true);
        // The title joins the chapter and the video name.
        assertEquals("第1章：认识厘米", text(player, R.id.tv_show_videotitle));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // a drag to the right seeks on by 3 s
        long before = mediaPlayer(player).getCurrentPosition();
        // A drag of 200 px to the right along y = 200.
        drag(surface, 100, 200, 300, 200);
        assertTrue(mediaPlayer(player).getCurrentPosition() >= before + 3000);

        controller.pause();   // where it stopped is kept as the course's latest record
        PlayRecords record = PlayRecordDao.getInstance().getLastRecord(s.app);
        assertEquals(70111, record.getId1());
        // The record holds at least the position reached by the drag.
        assertTrue(record.getPlay_progress() >= before + 3000);
        // The surface is destroyed and created again around the resume, as the system does.
        surface(player, false);
        controller.resume();
        surface(player, true);
        // After the resume, playback continues from the stored position and does not restart.
        assertTrue(mediaPlayer(player).getCurrentPosition() >= before + 3000);
        assertTrue(mediaPlayer(player).isPlaying());
    }

    @Test
    public void theOfflinePlayerKeepsTheNextVideosPlaceUnderItsOwnLecture() {
        studyList();
        String path = downloaded(70111).getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(120_000, 0));
        // Both entries use the same file, and only their ids and names differ.
        Intent intent = new Intent(s.app, PlayCacheVideoActivity.class)
                .putExtra("cacheVideoPlayPath", new String[] {path, path}).putExtra("cacheVideoName", new String[] {"认识厘米", "认识米"})
                .putExtra("where_cache", new String[] {"第1章", "第1章"}).putExtra("videoId", new int[] {70111, 70112})
                .putExtra("courseId", new int[] {701, 701}).putExtra("diccodename", "长度单位");
        ActivityController<? extends Activity> controller = s.controller(intent).setup();
        opened.add(controller);
        PlayCacheVideoActivity player = (PlayCacheVideoActivity) controller.get();
        surface(player, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));    // the first ends and the second plays
        assertEquals("第1章：认识米", text(player, R.id.tv_show_videotitle));
        controller.pause();
        // The record is kept under the second video's id, 70112, and not under the first's.
        assertEquals(70112, PlayRecordDao.getInstance().getLastRecord(s.app).getId1());
    }

    @Test
    public void aCachedNotesFileOpensInTheNotesViewer() throws Exception {
        // The notes file sits under the external files directory, at lecture/<lecture id>.html.
        File notes = new File(s.app.getExternalFilesDir(null), "lecture/70111.html");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "<html><body>厘米的认识</body></html>".getBytes(StandardCharsets.UTF_8));
        Activity viewer = open(new Intent(s.app, ShowCacheLectureActivity.class)
                .putExtra("lectureName", "认识厘米").putExtra("lecturePath", "file://" + notes.getPath()));
        assertEquals("认识厘米", text(viewer, R.id.bar_title));
        WebView web = viewer.findViewById(R.id.cache_webview);
        // The viewer loads exactly the URL it was given.
        assertEquals("file://" + notes.getPath(), shadowOf(web).getLastLoadedUrl());
    }

    // ---- helpers ----

    /** Logged in, the course stored on the user as the study screens store it, its study list opened. */
    private StudyActivity studyList() {
        // Logs in on every call, so each test calls this at most once.
        s.mainScreen(PHONE, PASSWORD);
        UserVideoInfo user = LectureDbManager.getInstance().getUserVideoInfo(s.app);
        user.setCourseId(701);
        LectureDbManager.getInstance().saveUserVideoInfo(user, s.app);
        open(new Intent(s.app, IntoPlayMoudleActivity.class));
        StudyActivity study = (StudyActivity) open(s.next());
        // The wait ends when LectureCache holds lecture 70112, which shows the course's lectures
        // have been stored.
        s.await(() -> LectureCache.getInstance().getLecture(s.app, 70112), "the course was not loaded");
        return study;
    }

    /** The study list's 离线: the cache manager. */
    private Activity offline(StudyActivity study) {
        // The study list's bar button opens the cache manager.
        s.tap(study, R.id.tv_bar_right);
        return open(s.next());
    }

    /** Adds a lecture of the course to the downloads as the download panel does. */
    private void add(int lectureId) {
        // Queues the lecture for course 701 under the course name, and the callback ignores both
        // state and path.
        DownloadApiHelper.getInstance(s.app).startCacheTask(701, lectureId, 0, "二年级数学同步课", (state, path) -> { });
    }

    /** A lecture of the course downloaded; its file. */
    private File downloaded(int lectureId) {
        add(lectureId);
        // Waits for the table to mark the lecture downloaded before handing back its file.
        s.await(() -> new VideoDownloadDao(s.app).isDownloaded(lectureId) ? true : null, "not downloaded");
        return videoFile(701, lectureId);
    }

    private List<DownloadInfo> queue() {
        // The queue of the default type. The tests above show finished downloads leaving it.
        return DownloadService.getDownloadManager(s.app).getDownloadsOfDefaultType();
    }

    private File videoFile(int courseId, int lectureId) {
        // Files are stored as video/<course>/<lecture>.mp4 under the external files directory.
        return new File(s.app.getExternalFilesDir(null), "video/" + courseId + "/" + lectureId + ".mp4");
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        // Matches by identity and throws an AssertionError if the activity was not opened in this
        // test.
        return opened.stream().filter(c -> c.get() == activity).findFirst().orElseThrow(AssertionError::new);
    }

    private static String lectureTitle(ListView list, int row) {
        // Reads a laid-out child, so the row must be visible.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_newhascacheitem_video)).getText().toString();
    }

    /** The first button of the swipe menu shown beside a row. */
    private static View swipeMenuItem(ListView list, int row) {
        android.view.ViewGroup rowView = (android.view.ViewGroup) list.getChildAt(row);
        // The row's second child holds the swipe menu, and its first child is the first button.
        return ((android.view.ViewGroup) rowView.getChildAt(1)).getChildAt(0);
    }

    private Activity open(Intent intent) {
        ActivityController<? extends Activity> controller = s.controller(intent).setup();
        opened.add(controller);
        // Runs posted work so that the screen has loaded before it is returned.
        s.idle();
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowState(ListView rows, int position) {
        if (rows.getChildAt(position) == null) {
            // A row that is not laid out yet gives null, which keeps an await polling.
            return null;
        }
        return ((TextView) rows.getChildAt(position).findViewById(R.id.download_state)).getText().toString();
    }

    /**
     * The system creating or destroying the player's surface; a created one gets a 16:9 picture
     * (the stand-in's media file is sound only).
     */
    private void surface(PlayCacheVideoActivity player, boolean created) {
        SurfaceView view = player.findViewById(R.id.sv);
        // Raises every callback registered on the fake holder, as the system would when the
        // surface changes.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(view.getHolder());
            } else {
                callback.surfaceDestroyed(view.getHolder());
            }
        }
        if (created) {
            try {
                // Sets the shadow player's private size fields by reflection to 1280 by 720, a
                // 16:9 picture.
                for (String[] size : new String[][] {{"videoWidth", "1280"}, {"videoHeight", "720"}}) {
                    Field field = ShadowMediaPlayer.class.getDeclaredField(size[0]);
                    field.setAccessible(true);
                    field.set(shadowOf(mediaPlayer(player)), Integer.parseInt(size[1]));
                }
            } catch (ReflectiveOperationException e) {
                // A missing field turns into an AssertionError, so the test fails on it.
                throw new AssertionError(e);
            }
        }
        s.idle();
    }

    private static android.media.MediaPlayer mediaPlayer(PlayCacheVideoActivity player) {
        try {
            // The activity's MediaPlayer is private, so it is read by reflection.
            Field field = PlayCacheVideoActivity.class.getDeclaredField("mediaPlayer");
            field.setAccessible(true);
            return (android.media.MediaPlayer) field.get(player);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        // The touch events run at t, t + 50, t + 100 and t + 150 ms, with the first move at the
        // midpoint. For 100→300 that midpoint is x = 200.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, toY, 0));
        // Lets the gesture's seek and any posted updates run.
        s.idle();
    }
}
