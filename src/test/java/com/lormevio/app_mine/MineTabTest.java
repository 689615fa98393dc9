/*
 * Robolectric tests that log a user into the main screen through the shared Screens helper, open
 * its last tab, and check the person menu the server sends. They cover the rows and labels the
 * menu shows, the screen each row starts, the copy of the menu kept in a local database for starts
 * without a network, and the settings, feedback, follow and download screens reached from it. The
 * helpers mine, row and tap wait for rows to appear before they act, because the server's menu
 * arrives after the tab first shows. savedMenu reads the stored menu off the main thread.
 */
package com.lormevio.app_mine;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.evdanix.notice.ui.AdNotifyActivity;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.db.VideoDownloadDao;
import com.evdanix.video.download.api.DownloadApiHelper;
import com.evdanix.video.utils.AddVideoChecker;
import com.lormevio.app_login.Screens;
import com.lormevio.app_mine.db.PersonMenuDatabase;
import com.lormevio.app_mine.ui.FocusActivity;
import com.lormevio.app_mine.ui.PersonalActivity;
import com.lormevio.app_mine.ui.SettingActivity;
import com.lormevio.app_mine.video.ui.VideoDownloadActivity;
import com.lormevio.lib_core.bean.PersonMenuBean;
import com.lormevio.lib_core.dialog.LoginDialogManager;
import com.lormevio.lib_core.model.User;
import com.lormevio.lib_core.utils.FileUtils;
import com.lormevio.lib_core.video.room.VideoDatabase;
import com.lormevio.lib_core.video.room.VideoDownBean;
import com.lormevio.math.activity.MathMainActivity;
import com.lormevio.math.activity.MessageCenterActivity;
import com.lormevio.math.activity.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab of the main screen: its server menus and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    /**
     * Phone of the account every login in this class uses; one test edits this account on the
     * server before the tab opens.
     */
    private static final String PHONE = "13800000001";

    /**
     * Holds the app and the test server that every helper below uses.
     */
    private final Screens s = new Screens();

    /**
     * Runs after each test, passing or failing, so the harness is shut down even when an assertion
     * fails.
     */
    @After
    public void stop() {
        s.stop();
    }

    /** The main screen's last tab, once its server menus are listed (the built-in ones have no web row). */
    private RecyclerView mine(Activity main) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // The tap goes to the tab view that holds the custom view, which is the custom view's
        // parent.
        s.tap((View) tabs.getTabAt(tabs.getTabCount() - 1).getCustomView().getParent());
        RecyclerView menu = main.findViewById(R.id.rv_menu_person);
        // Waiting for this web row shows that the server's menu has replaced the built-in one, so
        // callers always get the server's list.
        row(menu, "家长课堂");
        return menu;
    }

    private RecyclerView mine() {
        // Logs in with the default account and password, then opens the tab.
        return mine(s.mainScreen(PHONE, "abc12345"));
    }

    /** The row showing this name. */
    private View row(RecyclerView menu, String name) {
        // s.await gets a lookup that returns null while the row is missing, and the message to
        // report if the row never appears.
        return s.await(() -> {
            // Only the children the RecyclerView has laid out are searched, so a row outside the
            // visible area is not found.
            for (int i = 0; i < menu.getChildCount(); i++) {
                View row = menu.getChildAt(i);
                // A row keeps its name in one of two TextViews, depending on its layout; in a row
                // of the other layout findViewById returns null and the id is skipped.
                for (int id : new int[] {R.id.tv_name_center_menu, R.id.tv_name_bottom_menu}) {
                    TextView text = row.findViewById(id);
                    // contentEquals compares against the CharSequence itself, so spanned text
                    // matches too.
                    if (text != null && name.contentEquals(text.getText())) {
                        return row;
                    }
                }
            }
            return null;
        }, "no row " + name);
    }

    private Intent tap(RecyclerView menu, String name) {
        View row = row(menu, name);
        // Clearing first makes the next read return the intent this tap started, not one left over
        // from an earlier tap; if the tap starts nothing the result is null, which the guest test
        // relies on.
        shadowOf(s.app).clearNextStartedActivities();
        s.tap(row);
        return shadowOf(s.app).getNextStartedActivity();
    }

    private List<String> savedMenu() {
        List<String> names = new ArrayList<>();
        try {
            // The DAO query runs on its own single thread and get() blocks until it returns, so
            // the read happens off the test's main thread.
            for (PersonMenuBean bean : Executors.newSingleThreadExecutor()
                    .submit(() -> PersonMenuDatabase.getInstance(s.app).personMenuDao().getAll()).get()) {
                names.add(bean.getName());
            }
        } catch (Exception e) {
            // Any failure of the read, including one thrown inside the task and wrapped by get(),
            // becomes a test failure.
            throw new AssertionError(e);
        }
        return names;
    }

    @Test
    public void serverMenusWisdomAndBadgeShowAndTheMenuIsKeptForOffline() {
        Activity main = s.mainScreen(PHONE, "abc12345");
        RecyclerView menu = mine(main);
        // The feedback row's bottom label must be the one from the server's menu.
        assertEquals("有奖调查", ((TextView) row(menu, "意见反馈").findViewById(R.id.tv_label_bottom_menu)).getText().toString());
        TextView wisdom = main.findViewById(R.id.tv_wisdom_footer_person);
        // The footer counts as loaded once its text ends with a Chinese full stop, as the server's
        // lines do.
        s.await(() -> wisdom.getText().toString().endsWith("。") ? true : null, "no wisdom line");
        s.await(() -> main.findViewById(R.id.iv_count_person).getVisibility() == View.VISIBLE ? true : null, "no unread badge");
        // The menu is saved in the background, so the database is checked repeatedly until the
        // follow row is stored.
        s.await(() -> savedMenu().contains("关注公众号") ? true : null, "the menu was not saved");

        // offline: the next start finds no server, and shows the saved menu
        s.server.stop();
        // With the server stopped and the HTTP proxy pointed at its port, every request of the
        // next start fails instead of reaching a real host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.server.port()));
        // The main screen is built directly, without a login; mine() then waits for the web row,
        // which only the saved server menu has, so the test passes only if the saved copy is
        // shown.
        row(mine(s.controller(new Intent(s.app, MathMainActivity.class)).setup().get()), "关注公众号");
    }

    @Test
    public void eachMenuCodeOpensItsScreen() {
        RecyclerView menu = mine();
        assertEquals(SettingActivity.class.getName(), tap(menu, "设置").getComponent().getClassName());
        assertEquals(FocusActivity.class.getName(), tap(menu, "关注公众号").getComponent().getClassName());
        assertEquals(VideoDownloadActivity.class.getName(), tap(menu, "视频下载").getComponent().getClassName());
        // This row's name comes from a string resource, so it is looked up the same way the app
        // does.
        assertEquals(AdNotifyActivity.class.getName(), tap(menu, s.app.getString(R.string.mi_person_notify)).getComponent().getClassName());
        // Rating starts no activity class; the intent carries a market URI built from this app's
        // package.
        assertEquals("market://details?id=" + s.app.getPackageName(), tap(menu, "给我们评分").getDataString());
        Intent web = tap(menu, "家长课堂");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Only the prefix of the URL is checked.
        assertTrue(web.getStringExtra("URL").startsWith("http://fudao.service.example/wap/parent/class.html"));
        assertEquals(com.lormevio.app_exercises.ExercisesRecordActivity.class.getName(), tap(menu, "练习记录").getComponent().getClassName());
        // Sharing opens a dialog instead of a screen, so the returned intent is ignored and the
        // dialog is dismissed before the next tap.
        tap(menu, "分享给好友");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The message icon and the header sit outside the list, so they are found through the
        // activity that hosts the RecyclerView.
        s.tap(((Activity) menu.getContext()).findViewById(R.id.iv_message_person));
        s.opens(MessageCenterActivity.class);
        s.tap(((Activity) menu.getContext()).findViewById(R.id.rl_container_header_menu));
        s.opens(PersonalActivity.class);
    }

    /** The info row's tip from the server (position 1) shows until it is closed (action 2). */
    @Test
    public void theInfoRowsTipShowsUntilClosed() {
        s.server.accounts().find(PHONE).gradeName = "0"; // a pupil's info row shows once a class is set
        s.server.accounts().find(PHONE).className = "3";
        long day = 24 * 3600 * 1000L; // the stand-in turns through a position's tips by user and day
        // If user id plus day number is odd, the server clock moves one day ahead to make the sum
        // even; for example, id 5 on day 20 gives 25, which is odd, so the clock moves to day 21
        // and the sum becomes 26.
        if ((s.server.accounts().find(PHONE).userId + s.server.now() / day) % 2 != 0) s.server.advanceClock(day);
        RecyclerView menu = mine();
        // The tip can sit in any laid-out row, so each child is checked for a visible banner.
        View tip = s.await(() -> {
            for (int i = 0; i < menu.getChildCount(); i++) {
                View banner = menu.getChildAt(i).findViewById(R.id.fl_contain_top_menu);
                if (banner != null && banner.getVisibility() == View.VISIBLE) return banner;
            }
            return null;
        }, "no tip on the info row");
        assertEquals("完善孩子的学校和班级，同步练习更准确", ((TextView) tip.findViewById(R.id.tv_count_top_menu)).getText().toString());
        s.tap(tip.findViewById(R.id.iv_close_top_menu));
        // The close hides the banner at once, so no wait is needed.
        assertEquals(View.GONE, tip.getVisibility());
        // Closing also clears the fragment's companion flag, which shows the close was recorded
        // beyond the view.
        assertFalse(PersonFragment.Companion.getMFirstTime());
    }

    /** 跳过 on the login screen: the guest stays on the main screen with the tabs' answers; a guarded row asks to log in. */
    @Test
    public void aGuestStaysOnTheMainScreenAndGetsTheLoginPrompt() {
        // Taps the skip button on the login route instead of logging in.
        s.tap(s.route("/login/LoginActivity"), com.lormevio.app_login.R.id.tv_skip);
        // follow returns the activity the skip started, the main screen.
        Activity main = s.follow();
        RecyclerView menu = mine(main);
        TextView wisdom = main.findViewById(R.id.tv_wisdom_footer_person);
        s.await(() -> wisdom.getText().toString().endsWith("。") ? true : null, "no wisdom line");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the growth tab's first load
        TextView growthTip = main.findViewById(R.id.tv_wisdom_grow);
        s.await(() -> growthTip.length() > 0 ? true : null, "no growth tip");
        // No further screen, such as login, may have been started after the main screen.
        assertNull(shadowOf(s.app).getNextStartedActivity());
        // With no user, the header shows the login prompt string instead of a name.
        assertEquals(main.getString(R.string.mi_person_login), ((TextView) main.findViewById(R.id.tv_name_header_menu)).getText().toString());
        // For a guest a guarded row starts no activity; the shared login dialog shows instead.
        assertNull(tap(menu, "错题本"));
        assertTrue(LoginDialogManager.INSTANCE.getDialog().isShowing());
    }

    @Test
    public void feedbackReachesTheServer() {
        // Granted up front, so the feedback screen is not stopped by a permission prompt.
        shadowOf(s.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        RecyclerView menu = mine();
        s.tap(row(menu, "意见反馈"));
        FeedbackActivity feedback = (FeedbackActivity) s.follow();
        // The contact field is filled in with the logged-in phone.
        assertEquals(PHONE, ((TextView) feedback.findViewById(FeedbackActivity.ID_CONTACT)).getText().toString());
        s.type(feedback, FeedbackActivity.ID_CONTENT, "错题本能按章节筛选吗");
        s.tap(feedback, FeedbackActivity.ID_SEND);
        assertEquals("感谢您的反馈", s.toast());
        // The server stores the text under the account's phone; a list of exactly one entry also
        // shows it was sent once.
        assertEquals(List.of("错题本能按章节筛选吗"), s.server.mine().feedback(PHONE));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void followCopiesTheCodeAndSaysWeChatIsMissing() {
        // With checkActivities on, starting an activity that nothing can resolve throws as it
        // would on a device, and that is how the app reaches its failure toast.
        shadowOf(s.app).checkActivities(true);
        FocusActivity focus = (FocusActivity) s.controller(tap(mine(), "关注公众号")).setup().get();
        s.tap(focus, R.id.btn_gzh_focus);
        // The code is on the clipboard even though the other app could not be opened.
        assertEquals(s.app.getString(R.string.mi_code),
                ((ClipboardManager) s.app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(s.app.getString(R.string.mi_goto_weixin_fail), s.toast());
    }

    @Test
    public void settingsSwitchMobileDownloadsAndPushAndClearTheCache() throws Exception {
        // A 64 KiB file in the cache folder gives the clear-cache step something to delete.
        File cached = new File(FileUtils.getCacheDirPath(), "page.bin");
        Files.write(cached.toPath(), new byte[64 * 1024]);
        Activity settings = s.controller(tap(mine(), "设置")).setup().get();
        SwitchCompat net = settings.findViewById(R.id.sc_net_setting), push = settings.findViewById(R.id.sc_push_setting);
        // Push starts switched on, so the tap below turns it off.
        assertTrue(push.isChecked());
        for (SwitchCompat sw : new SwitchCompat[] {net, push}) {
            // Each switch is marked pressed before its tap, so a change listener that checks
            // isPressed treats the change as the user's.
            sw.setPressed(true);
            s.tap(sw);
        }
        assertTrue(AddVideoChecker.getInstance().isAllowMobileNetwork(s.app));
        assertTrue(JPushInterface.isPushStopped(s.app));
        // Both choices are also stored on the current user, read from the environment's user
        // stream.
        User user = (User) Screens.environment().currentUserType().observe().blockingFirst();
        assertTrue(user.isHasDownAny() && !user.isHasOpenedPush());

        s.tap(settings, R.id.rl_cache_setting);
        // Confirms the clear in the dialog that the cache row opens.
        s.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_confirm));
        assertFalse(cached.exists());
        // Once the cache is empty, the size line reads 0 M.
        assertEquals("0 M", ((TextView) settings.findViewById(R.id.tv_ache_setting)).getText().toString());
    }

    @Test
    public void aFinishedDownloadIsListedPlayedAndDeleted() throws Exception {
        // Mounted external storage lets the download screen treat its storage as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RecyclerView menu = mine();
        // the engine keeps the context it was first used with (in an earlier test, its application): its tables are there
        Field first = DownloadApiHelper.class.getDeclaredField("context");
        first.setAccessible(true);
        // Reflection reads the helper's private context, so the rows below are written to the same
        // database the download screen reads.
        Context engine = (Context) first.get(DownloadApiHelper.getInstance(s.app));
        DownLoadVideo video = new DownLoadVideo();
        video.setDuiaId(7001);
        video.setCourseId(7001);
        video.setDiccodeName("认识厘米");
        video.setFilePath(new File(s.app.getFilesDir(), "7001.mp4").getPath());
        // The state is stored as the string "true", which is how this row is marked finished.
        video.setDownloadState("true");
        new VideoDownloadDao(engine).insert(video);
        VideoDownBean record = new VideoDownBean();
        record.setKnowledgeId("130101");
        record.setVideoId("7001");
        // A second record, in another database, links video 7001 to a knowledge id; that id
        // becomes the lectureId extra when the row is played.
        Executors.newSingleThreadExecutor().submit(() -> VideoDatabase.getInstance(s.app).videoDao().insert(record)).get();

        Activity downloads = s.controller(tap(menu, "视频下载")).setup().get();
        RecyclerView list = downloads.findViewById(R.id.rv_list);
        // Exactly one row means only the inserted finished video is listed.
        View row = s.await(() -> list.getChildCount() == 1 ? list.getChildAt(0) : null, "the finished video is not listed");
        assertEquals("认识厘米", ((TextView) row.findViewById(R.id.tv_video_title)).getText().toString());
        s.tap(row);
        Intent play = shadowOf(s.app).getNextStartedActivity();
        // Playback starts with an implicit intent on a custom scheme built from the package name.
        assertEquals("landvideo://" + s.app.getPackageName() + ".duiavideo", play.getDataString());
        assertEquals("130101", play.getStringExtra("lectureId"));

        // The right toolbar text switches the list into edit mode, so the next tap on the row
        // selects it instead of playing it.
        s.tap(downloads, R.id.ct_right_text);
        s.tap(row);
        s.tap(downloads, R.id.tv_del);
        // Deleting the only row shows the empty view and empties the helper's table.
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.ll_empty).getVisibility());
        assertTrue(new VideoDownloadDao(engine).getAllVideos().isEmpty());
    }
}
