/*
 * Drives the app from the signed-in main screen to check two flows: the version-update dialog and
 * its download, and the reporting of video watch progress. The update tests read the dialog
 * Robolectric last showed, tap its buttons and then run the captured download service by hand,
 * because started services are only recorded. The progress test seeds Room rows, sends the
 * progress broadcast and polls until the server history, both Room tables and an EventBus listener
 * show the same numbers. Each test shares one Screens helper, which is stopped after every test.
 */
package com.lormevio.math;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evdanix.onlineconfig.R;
import com.evdanix.onlineconfig.bean.VersionBean;
import com.evdanix.onlineconfig.dialog.UpdateDialog;
import com.evdanix.onlineconfig.service.DownLoadService;
import com.evdanix.onlineconfig.util.FileUtil;
import com.google.gson.Gson;
import com.lormevio.app_exercises.bean.KnowledgeDbBean;
import com.lormevio.app_exercises.room.ExerciseDatabase;
import com.lormevio.app_exercises.room.KnowledgeDao;
import com.lormevio.app_login.Screens;
import com.lormevio.lib_core.entity.LectureProgress;
import com.lormevio.lib_core.video.room.VideoDao;
import com.lormevio.lib_core.video.room.VideoDatabase;
import com.lormevio.lib_core.video.room.VideoDownBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import server.Videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version update and the video progress report, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndProgressTest {
    private static final String PHONE = "13800000001", PASSWORD = "abc12345";

    /**
     * Owns the app and the local server for one test, and stop() must run after each test so the
     * next one starts clean.
     */
    private final Screens s = new Screens();

    @After
    public void stop() {
        s.stop();
    }

    private UpdateDialog updateDialog() {
        // The lambda yields null until the newest dialog is an UpdateDialog, so the awaited result
        // is always that dialog, cast once it appears.
        return s.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                ? (UpdateDialog) ShadowDialog.getLatestDialog() : null, "no update dialog");
    }

    private static String text(UpdateDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionDownloadsAndOpensTheInstaller() throws Exception {
        s.mainScreen(PHONE, PASSWORD);
        UpdateDialog dialog = updateDialog();
        assertEquals("发现新版本 V1.1.0", text(dialog, R.id.online_tv_title));
        assertTrue(text(dialog, R.id.online_tv_message).startsWith("1. 新增错题本，做错的题自动收录\n2. "));

        // After this, the next started service can only be the one the download tap starts.
        shadowOf(s.app).clearStartedServices();   // the main screen's own (the video download engine's)
        s.tap(dialog.findViewById(R.id.online_tv_download));
        assertFalse(dialog.isShowing());
        // The tap itself starts no download; it only records the service intent, which is checked
        // here.
        Intent service = shadowOf(s.app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services, so the test builds DownLoadService from the
        // captured intent and delivers one start command (flags 0, startId 1) to make it actually
        // download.
        Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1);

        Intent install = s.next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is given a content URI rather than a file path; the last path segment
        // matches the file name checked below.
        assertEquals("content://com.lormevio.math.online.downloadprovider/online_apk/com.lormevio.math.apk",
                install.getData().toString());
        // Opening the file as a zip and finding AndroidManifest.xml proves a real package was
        // downloaded, not an error page.
        try (ZipFile apk = new ZipFile(new File(s.app.getExternalFilesDir("apk"), "com.lormevio.math.apk"))) {
            assertNotNull(apk.getEntry("AndroidManifest.xml"));
        }
    }

    @Test
    public void sameVersionOffersNothing() {
        // The server now reports version 1.0.0, so the app should find no newer version.
        s.server.offerVersion(36, "1.0.0");
        s.mainScreen(PHONE, PASSWORD);
        // The answer is stored before the dialog would be shown, in the same callback.
        File stored = new File(s.app.getCacheDir(), "online_update/" + "appversion".hashCode());
        // Waiting on the stored answer rather than on the dialog's absence avoids passing only
        // because the check has not finished yet.
        s.await(() -> stored.exists() ? true : null, "the version was not asked for");
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void versionComparison() {
        // Segments compare as numbers, so 10 beats 9; a string comparison would rank 1.9.3 higher.
        assertTrue(FileUtil.isNewerVersion("1.10.0", "1.9.3"));
        // A missing segment counts as 0: 1.0.1 against 1.0(.0) is newer, while 1.2 against 1.2.0
        // is equal and therefore not newer.
        assertTrue(FileUtil.isNewerVersion("1.0.1", "1.0"));
        assertFalse(FileUtil.isNewerVersion("1.2", "1.2.0"));
        assertFalse(FileUtil.isNewerVersion("0.9.9", "1.0.0"));
        // An empty current version string is never reported as newer.
        assertFalse(FileUtil.isNewerVersion("", "1.0.0"));
    }

    @Test
    public void forcedUpdateCannotBeDeclined() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        // Gson's default parsing is lenient, so unquoted keys and single-quoted values are
        // accepted; coerce 2 is the value this test treats as a forced update.
        VersionBean forced = new Gson().fromJson(
                "{version:'2.0.0',content:'a@b',coerce:2,downloadUrl:'http://api.service.example/x.apk'}", VersionBean.class);
        UpdateDialog dialog = new UpdateDialog(screen, forced);
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.online_tv_cancel).getVisibility());
        // A forced dialog ignores back, so it stays showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        s.tap(dialog.findViewById(R.id.online_tv_download));
        // The download URL reaches the service as the apkurl extra, unchanged.
        assertEquals("http://api.service.example/x.apk", shadowOf(s.app).getNextStartedService().getStringExtra("apkurl"));
    }

    /** What KnowledgeActivity hears from the receiver. */
    public static class Listener {
        /**
         * Holds only the latest event received.
         */
        LectureProgress heard;

        @Subscribe
        public void on(LectureProgress progress) {
            heard = progress;
        }
    }

    private static <T> T offMain(Callable<T> job) {
        // Runs the job on the io scheduler and blocks for its result, keeping Room work off the
        // main thread, where Room rejects queries unless the database allows them.
        return Single.fromCallable(job).subscribeOn(Schedulers.io()).blockingGet();
    }

    @Test
    public void videoProgressIsRecordedOnTheServerAndInRoom() {
        s.mainScreen(PHONE, PASSWORD);
        int userId = s.server.accounts().find(PHONE).userId;
        // The rows the lesson list keeps for a lecture (LessonUtils.saveLessonRecords).
        KnowledgeDao knowledge = ExerciseDatabase.getInstance(s.app).getKnowledgeDao();
        VideoDao videos = VideoDatabase.getInstance(s.app).videoDao();
        KnowledgeDbBean row = new KnowledgeDbBean();
        // The knowledge row takes an int id and a string user id, while the video row takes the id
        // as a string; both must match the broadcast's lectureId 501 and userId for the receiver
        // to find them.
        row.setKnowledgeId(501);
        row.setUserId(String.valueOf(userId));
        VideoDownBean video = new VideoDownBean();
        video.setKnowledgeId("501");
        offMain(() -> knowledge.insert(row));
        offMain(() -> videos.insert(video));
        Listener listener = new Listener();
        // Registered before the broadcast so the event the receiver posts is not missed.
        EventBus.getDefault().register(listener);

        // As HorizontalVideoActivity.sendProgressBroadcast sends it.
        String pkg = s.app.getPackageName();
        // The explicit component delivers the intent straight to that receiver.
        s.app.sendBroadcast(new Intent(pkg + ".intent.record")
                .setComponent(new ComponentName(pkg, pkg + ".receiver.VideoProgressReceiver"))
                .putExtra("lectureId", 501).putExtra("studentId", 0).putExtra("classId", 0)
                .putExtra("courseId", 7).putExtra("lastVideoLength", 0).putExtra("lastMaxProgress", 61)
                .putExtra("watchProgress", 61).putExtra("isFinish", 0).putExtra("userId", userId)
                .putExtra("courseName", "数").putExtra("chapterName", "一").putExtra("isSitInOnLesson", 0)
                .putExtra("type", 0).putExtra("progress", 51));

        // The upload is asynchronous, so the history is polled until it holds a record.
        List<Videos.Record> history = s.await(() -> s.server.videos().history(userId).isEmpty()
                ? null : s.server.videos().history(userId), "no history was uploaded");
        assertEquals(7, history.get(0).courseId);
        assertEquals(501, history.get(0).lectureId);
        assertEquals(61, history.get(0).timeProgress);
        assertEquals(51, history.get(0).progress);
        // isFinish 0 becomes finished false.
        assertFalse(history.get(0).finished);
        KnowledgeDbBean stored = s.await(() -> {
            // Each poll rereads the row off the main thread and accepts it only once its progress
            // reaches 51.
            KnowledgeDbBean b = offMain(() -> knowledge.findByKnowledgeIdAndUserId(501, String.valueOf(userId)).blockingGet());
            return b.getProgress() == 51 ? b : null;
        }, "the knowledge row was not updated");
        assertEquals(61, stored.getPlayTime());
        // The video row keeps the same play time of 61 as the knowledge row.
        assertEquals(61, offMain(() -> videos.findByKnowledgeId("501")).getPlayTime());
        assertEquals(61, listener.heard.getWatchProgress());
        // The default EventBus lives for the whole process, so the listener is removed at the end.
        EventBus.getDefault().unregister(listener);
    }
}
