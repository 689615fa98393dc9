/*
 * Robolectric tests that drive the video module's course-study screens the way a user would. Each
 * test logs in through the Screens helper, stores course 701 on the user and opens the course
 * entry, which forwards to the study list or the player. The tests then tap rows and buttons, and
 * check views, toasts, the next started intent and the request log of s.server. Every screen is
 * started through start, which appends its controller to opened, and stop tears them down in
 * reverse order. Before a player starts, media() registers each lecture's play URL with
 * ShadowMediaPlayer. The s.await calls pass a lambda that returns null for "not yet", and a
 * non-null value that the call then hands back.
 */
package com.evdanix.video;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdanix.onlineconfig.manager.OnlineParamManager;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.cache.NewCacheActivity;
import com.evdanix.video.config.AppConfig;
import com.evdanix.video.db.LectureDbManager;
import com.evdanix.video.db.VideoDownloadDao;
import com.evdanix.video.download.DownloadService;
import com.evdanix.video.download.api.DownloadApiHelper;
import com.evdanix.video.download.api.bean.VideoHasCachBean;
import com.evdanix.video.ijk.MyIjkVideoView;
import com.lormevio.app_login.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course-study screens of the video module, from the course entry with a stored user. */
@RunWith(RobolectricTestRunner.class)
public class CourseStudyTest {
    /**
     * The stored account that studyList logs in with through s.mainScreen, the first time a test
     * needs the study list.
     */
    static final String PHONE = "13800000001", PASSWORD = "abc12345";

    /**
     * Gives the tests the application (s.app), the server (s.server) and the tap, toast,
     * next-intent and await helpers; it is stopped after each test.
     */
    private final Screens s = new Screens();
    /** Players listen to the network and hold the engine: each screen is closed after its test. */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void stop() {
        try {
            // Walks from the last screen opened to the first, so that a player is torn down before
            // the study list and the entry that started it, as a back stack would be.
            for (int i = opened.size() - 1; i >= 0; i--) {
                opened.get(i).pause().stop().destroy();
            }
        } finally {
            // apiType is a static field that one test sets to 2. Resetting it in finally, even
            // when a destroy throws, keeps the next test on the getCourseLectures call.
            AppConfig.apiType = 1;
            s.stop();
        }
    }

    @Test
    public void theEntryOpensTheStudyListOfTheServedCourse() {
        StudyActivity study = studyList();
        // Waits until the list holds exactly the three lectures the server serves for course 701.
        ListView lectures = rows(study, R.id.lv_new_video, 3);
        assertEquals("二年级数学同步课", ((TextView) study.findViewById(R.id.bar_title)).getText().toString());
        assertEquals("认识厘米", text(lectures, 0, R.id.tv_video_title));
        assertEquals("12:30 | 120人学习", text(lectures, 0, R.id.tv_item));
        // True when any logged request contains the text, here the lecture-list call that apiType
        // 1 makes.
        assertTrue(asked("getCourseLectures"));
    }

    @Test
    public void theApiTypeChoosesTheCourseCallAndTheResumeFlagTheLastLecture() {
        // Set before the entry opens, so that the study list loads through the course/play call
        // instead.
        AppConfig.apiType = 2;
        rows(studyList(), R.id.lv_new_video, 3);
        assertTrue(asked("course/play"));
        assertFalse(asked("getCourseLectures"));

        // a user who played before goes on where he stopped instead of opening the list
        playLecture(studyList(), 1);
        // The last controller is the player, and pausing it stores where it stopped on the user.
        opened.get(opened.size() - 1).pause();
        UserVideoInfo user = LectureDbManager.getInstance().getUserVideoInfo(s.app);
        // With this flag at 1 the entry starts the player for the last lecture, where it would
        // otherwise open the list.
        user.isToListActivity = 1;
        LectureDbManager.getInstance().saveUserVideoInfo(user, s.app);
        start(new Intent(s.app, IntoPlayMoudleActivity.class));
        Intent resume = s.next();
        assertEquals(VideoPlayActivity.class.getName(), resume.getComponent().getClassName());
        // 70112 is the lecture played at row 1 above.
        assertEquals(70112, resume.getIntExtra("id", 0));
    }

    /** Left after a line switch: the banner resumes where it was left, in a player with its action row. */
    @Test
    public void aLecturePlaysAndWhereItStoppedIsShownAndResumedFromTheList() {
        StudyActivity study = studyList();
        VideoPlayActivity player = playLecture(study, 0);
        assertEquals(Player.url("c70111", 1, 1), player.videoView.getDataSource());
        // Ten seconds of the main looper's clock give the player a position before the line
        // switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        s.tap(player.videoView.findViewById(R.id.my_line));
        // Waits for the switched line to be playing again before more time runs.
        playing(player);
        // With the 10 s above, about 30 s of clock have now passed in the lecture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        opened.get(opened.size() - 1).pause();   // leaving the player keeps where it stopped
        opened.get(1).pause().resume();          // back on the study list (opened after the entry)
        assertEquals("已学到:认识厘米", ((TextView) study.findViewById(R.id.tv_whereStudy)).getText().toString());

        // The banner that shows where study stopped starts the player for that lecture.
        s.tap(study.findViewById(R.id.rl_xuanfu));
        Intent again = s.next();
        assertEquals(70111, again.getIntExtra("id", 0));
        long stopped = again.getLongExtra("play_progress", 0);
        // About 30 s of clock passed. The 25 s floor leaves room for time spent on the line
        // switch, which does not count as played.
        assertTrue(String.valueOf(stopped), stopped >= 25_000);
        VideoPlayActivity second = start(again);
        MyIjkVideoView video = playing(second);
        // For example, stopped at 30 000 ms, the player must start at 25 000 ms or later.
        assertTrue(video.getCurrentPosition() + " of " + stopped, video.getCurrentPosition() >= stopped - 5_000);   // 5 s before where it stopped
        RecyclerView actions = second.findViewById(R.id.rv_function_nav);
        // The action row fills asynchronously and is complete with three items.
        s.await(() -> actions.getChildCount() == 3 ? true : null, "no action row");
    }

    @Test
    public void afterTwoLecturesTheStudyListOffersAShare() {
        OnlineParamManager params = OnlineParamManager.getInstance();
        params.fetchParams(s.app);   // as the splash does at start: CAN_SHARE is on
        // The share offer depends on this parameter, so the list is opened only once the fetched
        // value is "true".
        s.await(() -> "true".equals(params.getParam(s.app, "CAN_SHARE")) ? true : null, "no online params");
        StudyActivity study = studyList();
        VideoPlayActivity player = playLecture(study, 0);
        ListView playList = player.findViewById(R.id.lv_play_list);
        // Builds the row view for position 1 of the player's own play list and clicks it, which
        // moves the player to the next lecture.
        playList.performItemClick(playList.getAdapter().getView(1, null, playList), 1, 1);   // the next lecture
        playing(player);
        player.onBackPressed();
        // Going back after two lectures returns result code 2.
        assertEquals(2, shadowOf(player).getResultCode());
        // The separately set-up controllers do not pass the result on, so it is handed to the
        // study list's result handling here.
        shadowOf(study).receiveResult(player.getIntent(), 2, shadowOf(player).getResultIntent());
        // The study list answers that result with the share dialog checked here.
        Dialog offer = ShadowDialog.getLatestDialog();
        s.tap(offer.findViewById(R.id.tv_dialog_ok));
        assertEquals("目前您的微信版本过低或未安装微信，需要安装微信才能使用", s.toast());   // no WeChat on this host
    }

    @Test
    public void aComplaintReachesTheServer() {
        VideoPlayActivity player = playLecture(studyList(), 0);
        RecyclerView actions = player.findViewById(R.id.rv_function_nav);
        // Waits for the action row to fill, then taps its first item, which opens the complaint
        // dialog fragment.
        s.tap(s.await(() -> actions.getChildCount() > 0 ? actions.getChildAt(0) : null, "no actions"));   // 吐槽
        // The dialog is found by the tag it was shown under.
        DialogFragment complain = (DialogFragment) player.getFragmentManager().findFragmentByTag("complain");
        ((TextView) complain.getView().findViewById(R.id.et_complain)).setText("声音太小");
        s.tap(complain.getView().findViewById(R.id.tv_complain_commit));
        assertEquals("提交成功，感谢反馈", s.toast());
        // The server keeps each submitted complaint, and the first one carries the typed content.
        assertEquals("声音太小", s.server.courses().complaints().get(0).get("content"));
    }

    @Test
    public void theDefinitionAndTheLineSwitchWhereTheLectureIs() {
        VideoPlayActivity player = playLecture(studyList(), 0);
        MyIjkVideoView video = player.videoView;
        // Twenty seconds played, so the definition switch can be checked to keep the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        s.tap(video.findViewById(R.id.my_definition));
        ListView definitions = (ListView) video.popupWindow.getContentView().findViewById(R.id.lv);
        // Two definitions match the two that media() registers for each line.
        assertEquals(2, definitions.getAdapter().getCount());
        // Row 1 is definition 2, as the address asserted next shows.
        definitions.performItemClick(definitions.getAdapter().getView(1, null, definitions), 1, 1);
        playing(player);
        assertEquals(Player.url("c70111", 1, 2), video.getDataSource());
        // The switch resumes at the 20 s reached before it, where restarting from zero would put
        // the position below.
        assertTrue(video.getCurrentPosition() >= 20_000);

        s.tap(video.findViewById(R.id.my_line));
        s.await(() -> Player.url("c70111", 2, 1).equals(video.getDataSource()) ? true : null, "line 2 not played");
        assertTrue(asked("videoLine=2"));
        // Counts the address requests before the second line tap.
        long asks = s.server.log().stream().filter(l -> l.contains("video/getVideoUrl")).count();
        s.tap(video.findViewById(R.id.my_line));   // one change per lecture
        // An equal count proves the second tap made no request.
        assertEquals(asks, s.server.log().stream().filter(l -> l.contains("video/getVideoUrl")).count());
    }

    @Test
    public void theNotesListOpensAChaptersNotesPageAndMarksItRead() throws IOException {
        StudyActivity study = studyList();
        // The notes list holds one row per chapter, two for this course.
        ListView notes = rows(study, R.id.lecture_lv, 2);
        assertEquals("第1章：长度单位", text(notes, 0, R.id.tv_lecture));
        notes.performItemClick(notes.getAdapter().getView(0, null, notes), 0, 0);
        WebLectureActivity page = start(s.next());
        WebView web = page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The notes page address carries course 701 and chapter 7011.
        assertEquals("http://api.test.videoapp.example/appLectureWap/onAppLectureDetail?courseId=701&chapterId=7011", url);
        // The shadow WebView loads nothing, so the page is fetched from the server directly to
        // check its content.
        assertTrue(fetch(url).contains("1米 = 100厘米"));
        // Before the page reports finished, the chapter row is not yet marked read in video.db.
        assertFalse(read(7011));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);   // as the WebView says when the page is in
        assertTrue(read(7011));

        s.tap(page.findViewById(R.id.tv_bar_right));   // 本章课程
        Intent play = s.next();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The chapter's first lecture, 70111, is the one the player is asked for.
        assertEquals(70111, play.getIntExtra("id", 0));
    }

    @Test
    public void aConsultIsCommittedAndItsChatOpens() {
        VideoPlayActivity player = playLecture(studyList(), 0);
        TextView count = player.findViewById(R.id.tv_consult_count);
        // The server reports 12 consults for the course. The count arrives asynchronously, so it
        // is awaited.
        s.await(() -> "12人已咨询".equals(count.getText().toString()) ? true : null, "no consult count");
        RecyclerView more = player.findViewById(R.id.rv_function_more);
        // The secondary action row fills asynchronously, and its first item is the consult action.
        View consult = s.await(() -> more.getChildCount() > 0 ? more.getChildAt(0) : null, "no further actions");
        assertEquals("咨询老师", ((TextView) consult.findViewById(R.id.tv_function)).getText().toString());
        s.tap(consult);
        // Committing the consult raises the server's count from 12 to 13.
        s.await(() -> s.server.courses().consults(701) == 13 ? true : null, "consult not committed");
        QQChatActivity chat = start(s.next());
        // The chat screen loads the consult chat address that the server serves.
        assertEquals("http://fudao.service.example/consult/chat",
                shadowOf((WebView) chat.findViewById(R.id.web_qqchat)).getLastLoadedUrl());
    }

    @Test
    public void theAdsBookDialogListsTheServedBooksAndAPurchaseAnswersUnpaid() throws IOException {
        VideoPlayActivity player = playLecture(studyList(), 0);
        View ad = player.findViewById(R.id.sd_ad);
        // The ad view is shown only once its configuration has loaded.
        s.await(() -> ad.getVisibility() == View.VISIBLE ? true : null, "no ad");
        s.tap(ad);
        // The shop WebView is the first child of the dialog's container. The lambda gives null
        // until the dialog has created its view.
        WebView shop = s.await(() -> player.sellBookDialog.getView() == null ? null
                : (WebView) ((ViewGroup) player.sellBookDialog.getView().findViewById(R.id.rl_sellbook_webview)).getChildAt(0), "no book dialog");
        // String.valueOf turns a null URL into "null", so the wait keeps polling instead of
        // throwing. The page wanted is the one with roid=43.
        String url = s.await(() -> String.valueOf(shadowOf(shop).getLastLoadedUrl()).contains("roid=43")
                ? shadowOf(shop).getLastLoadedUrl() : null, "no shop page");
        // The book list is read from the server, because the shadow WebView renders nothing.
        String page = fetch(url);
        assertTrue(page, page.contains("二年级数学同步练习册（上）") && page.contains("二年级数学口算天天练"));

        // Sent through the local broadcast manager, as the shop page's pay request is, with result
        // 5 and the order id.
        LocalBroadcastManager.getInstance(s.app).sendBroadcast(new Intent(s.app.getPackageName() + ".book.wxpay")
                .putExtra("result", 5).putExtra("bookComId", "B9001"));   // the shop asks to pay the order
        assertEquals("支付失败", s.toast());
        // After the failed payment the shop WebView is sent to the roid=45 page for the same
        // order.
        String after = s.await(() -> String.valueOf(shadowOf(shop).getLastLoadedUrl()).contains("roid=45")
                ? shadowOf(shop).getLastLoadedUrl() : null, "no unpaid page");
        assertTrue(fetch(after).contains("订单B9001未支付"));
    }

    @Test
    public void onMobileDataAnOnlineLecturePausesUntilTheUserGoesOn() {
        VideoPlayActivity player = playLecture(studyList(), 0);
        MyIjkVideoView video = player.videoView;
        // Switches the active network to mobile data and lets the player's receiver react.
        mobileData();
        // Playing over mobile data pauses until the user decides.
        assertFalse(video.isPlaying());
        // The tip's action button is the choice to continue on mobile data.
        s.tap(video.findViewById(R.id.my_tip_action));   // go on
        assertTrue(video.isPlaying());
        mobileData();   // the choice holds for this page
        assertTrue(video.isPlaying());
    }

    /** A newly registered pupil: the download counts for them and is kept under the course's name. */
    @Test
    public void theDownloadPanelAsksOnMobileDataThenAddsTheLecture() {
        // Registers a new account, which becomes the logged-in user for the rest of the test.
        s.register("13900000019", "abc123");
        assertEquals("验证码已发送", s.toast());   // seen, so that the download's toast is awaited below
        // courseEntry rather than studyList, so the new pupil stays logged in and no login with
        // PHONE happens.
        VideoPlayActivity player = playLecture(courseEntry(), 0);
        mobileData();
        // The download button opens a popup that lists the course's three lectures.
        s.tap(player.videoView.findViewById(R.id.my_download));
        ListView lectures = (ListView) shadowOf(s.app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_down_lv);
        assertEquals(3, lectures.getAdapter().getCount());
        lectures.performItemClick(lectures.getAdapter().getView(0, null, lectures), 0, 0);
        DialogActivity ask = start(s.next());   // the same question as the player's, for the download
        // Runs the posted work that shows the question's popup.
        s.idle();
        // The continue button answers the mobile-data question.
        s.tap(shadowOf(s.app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_goon));
        assertTrue(ask.isFinishing());
        // The dialog screen is last in opened, and the player is the one before it.
        opened.get(opened.size() - 2).pause().resume();   // back on the player: the lecture is added
        assertEquals("已加入缓存列表", s.toast());
        // The download fetches the lecture's media file from the server.
        s.await(() -> asked("GET http://fudao.service.example/media/c70111.wav") ? true : null, "the file was not fetched");
        int pupil = s.server.accounts().find("13900000019").userId;
        // The closing brace pins the exact id, so for example userId=12 does not match a line for
        // userId=123.
        assertTrue(s.server.log().stream().anyMatch(l -> l.contains("trackVideoDownload/add") && l.contains("userId=" + pupil + "}")));
        // The downloads table marks 70111 downloaded once the file is in.
        s.await(() -> new VideoDownloadDao(s.app).isDownloaded(70111) ? true : null, "not downloaded");
        ListView courses = start(new Intent(s.app, NewCacheActivity.class)).findViewById(R.id.lv_newcache);
        // The cache screen lists the download under the course name it was stored with.
        assertEquals("二年级数学同步课", ((TextView) courses.getAdapter().getView(0, null, courses).findViewById(R.id.tv_cachelv_title)).getText().toString());
        // the engine outlives the test: the download is removed as the downloads screens remove theirs
        DownloadApiHelper engine = DownloadApiHelper.getInstance(s.app);
        // Removes the queued downloads of type 1 from the engine's manager.
        engine.removeDownloads(new ArrayList<>(DownloadService.getDownloadManager(s.app).getDownloadsByType(1)));
        List<VideoHasCachBean> cached = engine.getCachedVideos();
        // Marks every cached video selected before deleteCache is called with them.
        cached.forEach(v -> v.setSelected(true));
        engine.deleteCache(cached);
    }

    /** The course configs of another sku carry an ad of type 3: it opens its page in the app's web screen. */
    @Test
    public void aTypeThreeAdOpensItsPage() {
        // courseEntry does not log in, so the stored account logs in here first.
        s.mainScreen(PHONE, PASSWORD);
        UserVideoInfo user = LectureDbManager.getInstance().getUserVideoInfo(s.app);
        // Sku 5 is stored on the user before the entry opens, so the player loads that sku's
        // course configs.
        user.setSkuId(5);
        LectureDbManager.getInstance().saveUserVideoInfo(user, s.app);
        VideoPlayActivity player = playLecture(courseEntry(), 0);
        View ad = player.findViewById(R.id.sd_ad);
        s.await(() -> ad.getVisibility() == View.VISIBLE ? true : null, "no ad");
        s.tap(ad);
        Intent page = s.next();
        // The web screen belongs to another package, so it is compared by class name.
        assertEquals("com.lormevio.math.activity.WebViewActivity", page.getComponent().getClassName());
        assertEquals("http://fudao.service.example/wap/activity/oral-contest.html", page.getStringExtra("URL"));
    }

    @Test
    public void theRetryImageReloadsTheListAndKeepsTheLectureThatIsOpen() throws InterruptedException {
        VideoPlayActivity player = playLecture(studyList(), 1);
        // Counts lecture-list requests before the tap.
        long lists = s.server.log().stream().filter(l -> l.contains("getCourseLectures")).count();
        s.tap(player.findViewById(R.id.iv_videolistnonet));
        // A higher count shows that the retry image asked for the list again.
        s.await(() -> s.server.log().stream().filter(l -> l.contains("getCourseLectures")).count() > lists ? true : null, "no reload");
        Thread.sleep(500);   // the list is stored on a worker thread
        s.idle();
        // The player still holds row 1's lecture after the reload.
        assertEquals(70112, player.lectureId);
    }

    @Test
    public void aDeepLinkOpensTheLectureItNames() {
        // Logs in and stores course 701 on the user. The study list itself is not used.
        studyList();
        // This player is not started through playLecture, so the play URLs are registered here.
        media();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("videoplay://com.lormevio.math.duiavideo?courseId=701&id=70121&skuId=0"));
        // Finds the activity declared for the videoplay scheme, whose class name makes the intent
        // explicit for the controller.
        ResolveInfo info = s.app.getPackageManager().resolveActivity(link, 0);
        link.setClassName(s.app, info.activityInfo.name);
        VideoPlayActivity player = start(link);
        playing(player);
        // The id in the link, 70121, becomes the lecture played.
        assertEquals(70121, player.lectureId);
        assertEquals(Player.url("c70121", 1, 1), player.videoView.getDataSource());
    }

    @Test
    public void aCachedFilePlaysWithoutAskingForAddresses() {
        studyList();
        String path = s.app.getFilesDir() + "/70112.mp4";
        // Registers a 600 s duration for the file path so that the shadow player can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(600_000, 0));
        VideoPlayActivity player = start(new Intent(s.app, VideoPlayActivity.class).putExtra("fromapp", true)
                .putExtra("id", 70112).putExtra("videoName", "认识米").putExtra("cacheVideoPlayPath", path));
        playing(player);
        assertEquals(path, player.videoView.getDataSource());
        // A cache path makes the player play the file without asking the server for an address.
        assertFalse(asked("video/getVideoUrl"));
    }

    // ---- helpers ----

    /** Logged in, the course entry opened. */
    private StudyActivity studyList() {
        // Only the first screen of a test logs in. A second call, such as in the apiType test,
        // reuses the session.
        if (opened.isEmpty()) {
            s.mainScreen(PHONE, PASSWORD);
        }
        return courseEntry();
    }

    /** The course stored on the user as the study screens store it, the entry opened. */
    private StudyActivity courseEntry() {
        // Stores course 701 on the user so that the entry knows which course to open.
        UserVideoInfo user = LectureDbManager.getInstance().getUserVideoInfo(s.app);
        user.setCourseId(701);
        LectureDbManager.getInstance().saveUserVideoInfo(user, s.app);
        start(new Intent(s.app, IntoPlayMoudleActivity.class));
        // The entry starts the study list, and s.next hands back that intent to start.
        return start(s.next());
    }

    /** Taps a lecture of the study list and opens the player it asks for, playing. */
    private VideoPlayActivity playLecture(StudyActivity study, int row) {
        // Registers the addresses first so that the player's data source has media info when it
        // prepares.
        media();
        ListView lectures = rows(study, R.id.lv_new_video, 3);
        // Builds the row view from the adapter and clicks it, with the row as both position and
        // id.
        lectures.performItemClick(lectures.getAdapter().getView(row, null, lectures), row, row);
        VideoPlayActivity player = start(s.next());
        playing(player);
        return player;
    }

    private MyIjkVideoView playing(VideoPlayActivity player) {
        // 800 ms of looper clock let preparation and start run before the polling begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return s.await(() -> player.videoView.isPlaying() ? player.videoView : null, "not playing");
    }

    private static void media() {
        // Three lectures × two lines × two definitions register twelve addresses, each lasting 600
        // s.
        for (String video : new String[] {"c70111", "c70112", "c70121"}) {
            for (int line = 1; line <= 2; line++) {
                for (int definition = 1; definition <= 2; definition++) {
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Player.url(video, line, definition)),
                            new ShadowMediaPlayer.MediaInfo(600_000, 0));
                }
            }
        }
    }

    /**
     * Waits for a list with exactly count rows. A missing list or adapter counts as not yet.
     */
    private ListView rows(Activity activity, int id, int count) {
        return s.await(() -> {
            ListView list = activity.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count ? list : null;
        }, "the list has no " + count + " rows");
    }

    private static String text(ListView list, int row, int id) {
        // Builds a fresh row view from the adapter, so rows that are not laid out can still be
        // read.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private boolean asked(String what) {
        // Substring match over every logged request line.
        return s.server.log().stream().anyMatch(l -> l.contains(what));
    }

    private boolean read(int chapterId) {
        // Opens the app's video.db read-only, so the test reads what the app stored.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(s.app.getDatabasePath("video.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT isRead FROM lecture_notes WHERE id = ?", new String[] {String.valueOf(chapterId)})) {
            // False when no row exists for the chapter, as well as when isRead is not 1.
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    private void mobileData() {
        ConnectivityManager connectivity = (ConnectivityManager) s.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network becomes the active one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast makes the app's receivers look at the new active network.
        s.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the receivers' work on the main looper before returning.
        s.idle();
    }

    /**
     * The cast is unchecked, so the caller's declared type decides the activity class. A wrong
     * type fails with a ClassCastException at the assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Intent intent) {
        // setup takes the screen through create, start and resume, and the controller is kept so
        // that stop destroys it.
        opened.add(s.controller(intent).setup());
        return (T) opened.get(opened.size() - 1).get();
    }

    private static String fetch(String url) throws IOException {
        // try-with-resources closes the response once the body has been read into a string.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }
}
