/*
 * Exercises the landscape video player and the JPush receiver under Robolectric. Player tests
 * register fake media durations with ShadowMediaPlayer and resolve the landvideo intent through
 * the manifest in player(). start() records each controller in opened, and playing() waits until
 * the video view reports playback. Afterwards stop() pauses, stops and destroys every recorded
 * screen before releasing the Screens helper. Push tests broadcast JPush intents through push(),
 * which idles the main looper so the receiver has run before any assertion. They then check
 * EventBus posts through Listener and stored notices through the message DAO.
 */
package com.lormevio.math;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evdanix.notice.model.JpushMessageEntity;
import com.evdanix.notice.utils.JpushMessageManager;
import com.evdanix.video.HorizontalVideoActivity;
import com.evdanix.video.download.DownloadInfo;
import com.evdanix.video.download.api.DownloadApiHelper;
import com.evdanix.video.download.api.bean.VideoHasCachBean;
import com.evdanix.video.ijk.LandIjkVideoView;
import com.evdanix.video.utils.AddVideoChecker;
import com.lidroid.xutils.http.HttpHandler;
import com.lormevio.app_login.Screens;
import com.lormevio.app_login.activity.CheckUserInfoActivity;
import com.lormevio.lib_core.AppInitializer;
import com.ui.dialog.CustomDialog;
import com.lormevio.lib_core.video.room.VideoDatabase;
import com.lormevio.lib_core.video.room.VideoDownBean;
import com.lormevio.math.activity.KnowledgeActivity;
import com.lormevio.math.activity.MathMainActivity;
import com.lormevio.math.activity.WebViewActivity;
import com.lormevio.math.event.PushMessageWrapper;
import com.lormevio.math.fragment.PracticeFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import cn.jpush.android.api.JPushInterface;
import server.Player;
import server.Stats;
import server.Videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The landscape player from a knowledge point and from a download, and the JPush receiver's branches. */
@RunWith(RobolectricTestRunner.class)
public class PlayerAndPushTest {
    /**
     * The account mainScreen logs in with; progress, history and statistics are later looked up on
     * the server by its userId.
     */
    static final String PHONE = "13800000001", PASSWORD = "abc12345";

    private final Screens s = new Screens();
    /** Knowledge screens and players listen on EventBus or the network: each is closed after its test. */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void stop() {
        opened.forEach(c -> c.pause().stop().destroy());
        s.stop();
    }

    /** What the main screen would hear. */
    public static class Listener {
        final List<PushMessageWrapper> heard = new ArrayList<>();

        @Subscribe
        public void on(PushMessageWrapper wrapper) {
            heard.add(wrapper);
        }
    }

    @Test
    public void aKnowledgePointsVideoPlaysTheServedFileAndLeavingRecordsProgress() {
        // The player's URL for course 5101 gets a 120,000 ms duration and no preparation delay, so
        // the fake player can prepare and play at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Player.url("5101")), new ShadowMediaPlayer.MediaInfo(120_000, 0));
        KnowledgeActivity knowledge = start(knowledgeScreen());
        // The first row exists only once the points have loaded; returning null keeps await
        // polling.
        View row = s.await(() -> ((RecyclerView) knowledge.findViewById(R.id.rv)).getChildAt(0), "no knowledge points");
        s.tap(row.findViewById(R.id.iv_play));
        // s.next() is the intent the play tap started; player() resolves it and starts the player.
        LandIjkVideoView video = playing(player(s.next()));

        // Moving the main looper on by 61 seconds advances the fake playback to 61 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        opened.get(opened.size() - 1).pause();   // leaving the player reports where it stopped
        int userId = s.server.accounts().find(PHONE).userId;
        // The first history record for the user. Stopped at 61 of 120 seconds is about 50.8
        // percent, which the record holds as progress 51, with timeProgress 61.
        Videos.Record record = s.await(() -> s.server.videos().history(userId).isEmpty() ? null
                : s.server.videos().history(userId).get(0), "no progress on the server");
        assertEquals(1301011, record.lectureId);
        assertEquals(5101, record.courseId);
        assertEquals(61, record.timeProgress);
        assertEquals(51, record.progress);
        // The local Room row for the lecture must also reach a play time of 61. row() reads it off
        // the main thread.
        s.await(() -> row("1301011").getPlayTime() == 61 ? true : null, "Room row not updated");
        assertFalse(video.isPlaying());
        // the knowledge list heard it: the point's video opens again where it was left
        s.tap(((RecyclerView) knowledge.findViewById(R.id.rv)).getChildAt(0).findViewById(R.id.iv_play));
        // The knowledge screen starts the player again with the saved progress as extras.
        Intent again = s.next();
        assertEquals(61, again.getIntExtra("watchProgress", 0));
        assertEquals(51, again.getIntExtra("progress", 0));
    }

    @Test
    public void aDownloadedFilePlaysWithoutAskingTheServer() {
        // A local file path gets its own media info, so it can play without any address from the
        // server.
        String path = s.app.getFilesDir() + "/5101.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(120_000, 0));
        s.mainScreen(PHONE, PASSWORD);
        // as the downloads screen (FinishDownloadedFragment) sends it
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("landvideo://com.lormevio.math.duiavideo"))
                .putExtra("lectureId", "1301011").putExtra("courseId", 5101).putExtra("isCacheVideo", true)
                .putExtra("isK12", true).putExtra("videoPath", path).putExtra("watchProgress", 30);
        LandIjkVideoView video = playing(player(intent));
        // watchProgress is in seconds and the position in milliseconds, so resuming at 30 puts the
        // position at 30,000 or later.
        assertTrue(video.getCurrentPosition() >= 30_000);   // from where it was left
        // The server log has no request for a video URL, which shows the local path was used.
        assertTrue(s.server.log().stream().noneMatch(l -> l.contains("video/getVideoUrl")));
        // a K12 lecture leads on to its exercises (the exercises:// intent as the player builds it)
        HorizontalVideoActivity player = (HorizontalVideoActivity) opened.get(opened.size() - 1).get();
        s.tap(video.findViewById(R.id.land_exercises));
        Intent exercises = s.next();
        assertEquals("exercises://8888:8888/ExercisesActivity", exercises.getDataString());
        // KnowledgeId arrives as an int, though the lectureId extra was the string 1301011.
        assertEquals(1301011, exercises.getIntExtra("KnowledgeId", 0));
        assertTrue(player.isFinishing());
    }

    @Test
    public void onMobileDataThePlayerWaitsUnlessTheUserAllowedIt() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Player.url("5101")), new ShadowMediaPlayer.MediaInfo(120_000, 0));
        s.mainScreen(PHONE, PASSWORD);
        // No videoPath or isCacheVideo extra is given here, so this lecture plays from the server
        // URL.
        LandIjkVideoView video = playing(player(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("landvideo://com.lormevio.math.duiavideo"))
                .putExtra("lectureId", "1301011").putExtra("courseId", 5101).putExtra("isK12", true)));
        // Switching to mobile data pauses playback, and it resumes only when the tip's action is
        // tapped.
        mobileData();
        assertFalse(video.isPlaying());
        s.tap(video.findViewById(R.id.land_tip_action));   // go on
        assertTrue(video.isPlaying());

        // Once mobile use is allowed, the same switch leaves playback running and keeps the tip
        // hidden.
        AddVideoChecker.getInstance().setAllowMobileNetwork(s.app, true);
        mobileData();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, video.findViewById(R.id.land_tip).getVisibility());
    }

    /**
     * Marks the active network as connected mobile, broadcasts the connectivity change, and idles
     * so the player's receiver has run before the caller's assertions.
     */
    private void mobileData() {
        ConnectivityManager connectivity = (ConnectivityManager) s.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        s.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        s.idle();
    }

    @Test
    public void aLectureTheServerHasNoVideoForShowsTheLoadErrorAfterTheOtherLine() {
        s.mainScreen(PHONE, PASSWORD);
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("landvideo://com.lormevio.math.duiavideo"))
                .putExtra("lectureId", "1301011").putExtra("courseId", 9999).putExtra("isK12", true);
        HorizontalVideoActivity player = player(intent);
        // The looper is moved on before polling, as playing() does, so the player's load requests
        // can be issued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        View tip = player.findViewById(R.id.land_tip);
        s.await(() -> tip.getVisibility() == View.VISIBLE ? true : null, "no load error");
        List<String> asked = new ArrayList<>();
        // The server log is in request order, so the collected entries show which line was asked
        // first.
        s.server.log().stream().filter(l -> l.contains("video/getVideoUrl")).forEach(asked::add);
        assertEquals(2, asked.size());   // line 1, then line 2 once
        assertTrue(asked.get(0).contains("videoLine=1") && asked.get(1).contains("videoLine=2"));
    }

    @Test
    public void aDownloadAddedThroughTheEngineIsReportedToTheStatistics() {
        s.mainScreen(PHONE, PASSWORD);
        int userId = s.server.accounts().find(PHONE).userId;
        // nothing in the tree adds a download yet: the engine's own entry, as the player would call it
        List<String> result = new ArrayList<>();
        // The callback receives a state and a path. State 1 with a path ending in the lecture id
        // plus .mp4 means the download was added.
        DownloadApiHelper.getInstance(s.app).startCacheTask(5101, 1301011, 1, "认识厘米", (state, path) -> result.add(state + " " + path));
        s.await(() -> result.isEmpty() ? null : true, "no download added");
        assertTrue(result.get(0).startsWith("1 ") && result.get(0).endsWith("/1301011.mp4"));
        // The statistics report is polled on its own, because it may arrive after the callback.
        Stats.Report report = s.await(() -> s.server.stats().reports().isEmpty() ? null : s.server.stats().reports().get(0), "no report");
        assertEquals("trackVideoDownload/add", report.path());
        assertEquals(String.valueOf(userId), report.fields().get("userId"));
        assertEquals("1301011", report.fields().get("videoId"));
        // a lecture the server has no video for: each line is asked once, then the failure is heard
        result.clear();
        // Lecture 1309999 has no video on the server.
        DownloadApiHelper.getInstance(s.app).startCacheTask(5101, 1309999, 1, "认识厘米", (state, path) -> result.add(state + " " + path));
        s.await(() -> result.isEmpty() ? null : true, "no answer for a lecture without a video");
        // Without a video, the callback gets state 0 and a null path.
        assertEquals("0 null", result.get(0));
        assertEquals(2, s.server.log().stream().filter(l -> l.contains("video/getVideoUrl") && l.contains("lectureId=1309999")).count());
        // a failed download of it, retried, hears no address (an empty list) and stays failed
        DownloadInfo failed = new DownloadInfo();
        failed.setVideoId("1309999");
        failed.setCourseId(5101);
        failed.setState(HttpHandler.State.FAILURE);
        // download() gets the failed info and no callback. It asks for the URL a third time, gets
        // an empty list and leaves the state at FAILURE.
        DownloadApiHelper.getInstance(s.app).download(failed, null);
        // This wait passes even if the state never changed, so the count below is what shows the
        // retry reached the server.
        s.await(() -> failed.getState() == HttpHandler.State.FAILURE ? true : null, "the retried download is not failed");
        assertEquals(3, s.server.log().stream().filter(l -> l.contains("video/getVideoUrl") && l.contains("lectureId=1309999")).count());
        // the engine outlives the test: the video is removed as the downloads screens remove theirs
        DownloadApiHelper engine = DownloadApiHelper.getInstance(s.app);
        // Each list is handed over as a fresh ArrayList, separate from the one the engine
        // returned.
        engine.removeDownloads(new ArrayList<>(engine.getAllDownloads()));
        engine.removeDownloads(new ArrayList<>(List.of(failed)));
        List<VideoHasCachBean> cached = engine.getCachedVideos();
        // Every cached entry is marked selected before the whole list goes to deleteCache; the
        // check after looks for any that still have a downloaded video.
        cached.forEach(v -> v.setSelected(true));
        engine.deleteCache(cached);
        assertTrue(engine.getCachedVideos().stream().noneMatch(v -> v.getDownLoadVideo() != null));
    }

    @Test
    public void openedNoticesAreStoredAndMessagesOpenTheMainOrAWebScreen() {
        Listener listener = new Listener();
        // The listener is registered before the pushes and unregistered in finally, because the
        // default EventBus outlives the test.
        EventBus.getDefault().register(listener);
        try {
            // The end time is set one day (86,400,000 ms) after now.
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"id\":\"901\",\"type\":\"1\",\"sku\":\"202\",\"endTime\":\""
                    + (System.currentTimeMillis() + 86_400_000L) + "\",\"title\":\"期末复习\",\"content\":\"c\",\"image\":\"\"}");
            assertEquals("期末复习", stored(901).getTitle());
            // For an opened notice, the posted wrapper carries no entity.
            assertNull(listener.heard.get(0).getEntity());

            // msgType 1 opens the main screen. msgType 0 with an empty url opens the web screen on
            // the address in msgContent.
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msgType\":1}");
            s.opens(MathMainActivity.class);
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msgType\":0,\"url\":\"\",\"msgContent\":\"http://tu.service.example/p\"}");
            Intent web = s.next();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://tu.service.example/p", web.getStringExtra("URL"));
            // a notification opened without extras opens nothing and the receiver goes on
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
            assertNull(shadowOf(s.app).peekNextStartedActivity());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void receivedNoticesAreStoredUnshownAndReachTheMainScreenOnTop() {
        s.mainScreen(PHONE, PASSWORD);
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"id\":\"902\",\"type\":\"1\",\"sku\":\"202\",\"endTime\":\""
                    + (System.currentTimeMillis() + 86_400_000L) + "\",\"title\":\"新课\",\"content\":\"c\",\"image\":\"\"}");
            // A received notice is stored with isShow false and posted to the main screen with its
            // entity, id 902.
            assertFalse(stored(902).getIsShow());
            assertEquals(902L, (long) listener.heard.get(0).getEntity().getId());
            // a message without a type is not a notice: nothing is kept
            push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"id\":\"903\",\"msgType\":1}");
            assertNull(JpushMessageManager.getInstance().getEntityDao(s.app).load(903L));
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void aForcedLogoutOpensTheLoginScreen() {
        s.mainScreen(PHONE, PASSWORD);
        // With the main screen on top, a needAlert of 1 goes straight to the login screen with
        // IS_LOGIN_OUT true.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"needAlert\":1}");
        assertLoginScreen(true);
    }

    @Test
    public void aForcedLogoutOverThePlayerAsksFirst() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Player.url("5101")), new ShadowMediaPlayer.MediaInfo(120_000, 0));
        s.mainScreen(PHONE, PASSWORD);
        playing(player(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("landvideo://com.lormevio.math.duiavideo"))
                .putExtra("lectureId", "1301011").putExtra("courseId", 5101).putExtra("isK12", true)));
        // Over the player, a dialog is shown first and nothing is started until its confirm is
        // tapped. The login screen then opens with IS_LOGIN_OUT false.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"needAlert\":1}");
        CustomDialog dialog = AppInitializer.getInstance().getDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(s.app).peekNextStartedActivity());
        s.tap(dialog.findViewById(R.id.tv_right_confirm));
        assertLoginScreen(false);
    }

    private void assertLoginScreen(boolean loginOut) {
        Intent login = s.next();
        assertEquals(CheckUserInfoActivity.class.getName(), login.getComponent().getClassName());
        // The default given to getBooleanExtra is the opposite of the expected value, so a missing
        // extra fails the check.
        assertEquals(loginOut, login.getBooleanExtra("IS_LOGIN_OUT", !loginOut));
        // After the logout, the current user's token must be null or empty.
        String token = Screens.environment().currentUserType().getToken();
        assertTrue(token == null || token.isEmpty());
    }

    private void push(String action, String extra) {
        // The broadcast names the app's package as both category and target package, with the JSON
        // in EXTRA_EXTRA and notification id 7; the caller can pass null for no JSON.
        s.app.sendBroadcast(new Intent(action).addCategory(s.app.getPackageName()).setPackage(s.app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        // Idling runs the receiver before the caller looks at its effects.
        s.idle();
    }

    private JpushMessageEntity stored(long id) {
        // load returns null until the notice is written, which keeps await polling.
        return s.await(() -> JpushMessageManager.getInstance().getEntityDao(s.app).load(id), "notice not stored");
    }

    /** Starts the activity that the landvideo intent resolves to (the manifest's filter). */
    private HorizontalVideoActivity player(Intent intent) {
        // Resolving through the package manager checks the manifest's filter for the landvideo
        // scheme; the intent is then made explicit with the class it resolved to.
        ResolveInfo info = s.app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing serves " + intent.getData(), info);
        intent.setClassName(s.app, info.activityInfo.name);
        return (HorizontalVideoActivity) start(intent);
    }

    private LandIjkVideoView playing(HorizontalVideoActivity player) {
        // The looper is moved on 800 ms before polling until the view reports playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        LandIjkVideoView video = player.findViewById(R.id.video_view);
        return s.await(() -> video.isPlaying() ? video : null, "not playing");
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Intent intent) {
        opened.add(s.controller(intent).setup());
        return (T) opened.get(opened.size() - 1).get();
    }

    private VideoDownBean row(String knowledgeId) {
        // The query runs on another thread through supplyAsync and join, because Room refuses
        // queries on the main thread unless it is configured to allow them.
        return CompletableFuture.supplyAsync(() -> VideoDatabase.getInstance(s.app).videoDao().findByKnowledgeId(knowledgeId)).join();
    }

    /** The knowledge points of the first lesson on the practice tab. */
    private Intent knowledgeScreen() {
        // Waits for a PracticeFragment whose view exists, taps the first lesson, and returns the
        // intent that tap started.
        FragmentActivity main = (FragmentActivity) s.mainScreen(PHONE, PASSWORD);
        PracticeFragment practice = s.await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof PracticeFragment && f.getView() != null) {
                    return (PracticeFragment) f;
                }
            }
            return null;
        }, "no practice tab");
        RecyclerView lessons = practice.getView().findViewById(R.id.rv);
        s.tap(s.await(() -> lessons.getChildAt(0), "no lessons"));
        return s.next();
    }
}
