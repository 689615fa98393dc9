/*
 * Tests the push-notice features against the fake server, whose clock can be moved ahead of the
 * device's so that a notice can be still valid on the device while it has expired on the server.
 * Before each test, freshInstall empties the notice store and resets ServerTimeSync's static
 * state. The helpers locate a fragment of a given type (shown), wait for a server call and a short
 * settle time (answered), walk from the Mine tab to the notice list (noticeList), and find the row
 * that shows a text (withText). The fixed ids 301 and 302 are notices: 301 comes from the server
 * and 302 is saved here.
 */
package com.lormevio.math;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdanix.notice.model.JpushMessageEntity;
import com.evdanix.notice.ui.LoginOutDialog;
import com.evdanix.notice.utils.JpushMessageDialog;
import com.evdanix.notice.utils.JpushMessageManager;
import com.evdanix.notice.utils.ServerTimeSync;
import com.lormevio.app_login.Screens;
import com.lormevio.app_mine.PersonFragment;
import com.lormevio.lib_core.utils.NoticeUtils;
import com.lormevio.math.application.ShadowNativeMemoryChunk;
import com.lormevio.math.receiver.DuiaJPushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push-notice jobs from the main screen: the newest notice in a dialog, the stored notices
 * listed from the Mine tab and opened through the main screen, and the JPush tag results. Native
 * graphics and the memory-chunk shadow let Fresco decode the notice picture on the host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNativeMemoryChunk.class)
public class NoticeTest {
    private static final long HOUR = 3_600_000L;
    /**
     * TERM is the title of notice 301 from the server, and ERRORS is the title of notice 302,
     * which one test saves itself.
     */
    private static final String TERM = "新学期同步练习上线啦", ERRORS = "错题本功能升级";

    private final Screens s = new Screens();

    /**
     * The notice store and the server-clock offset are process-wide and outlive a test: each test
     * starts as a fresh install in a fresh process.
     */
    @Before
    public void freshInstall() throws ReflectiveOperationException {
        JpushMessageManager.getInstance().getEntityDao(s.app).deleteAll();
        // Reflection returns the three static fields to a never-synced state: both flags false and
        // the clock offset 0.
        for (Object[] field : new Object[][] {{"synced", false}, {"syncing", false}, {"offset", 0L}}) {
            Field f = ServerTimeSync.class.getDeclaredField((String) field[0]);
            f.setAccessible(true);
            f.set(null, field[1]);
        }
    }

    @After
    public void stop() {
        s.stop();
    }

    private Activity main() {
        return s.mainScreen("13800000001", "abc12345");
    }

    /**
     * Returns the first support fragment of the given type, or null; the null lets it serve as an
     * await supplier.
     */
    private static <T> T shown(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private JpushMessageEntity stored(long id) {
        return JpushMessageManager.getInstance().loadEntity(s.app, id);
    }

    /** Waits until the server answered the path and the app has taken the answer in. */
    private void answered(String path) {
        // First waits for a server log line containing the path.
        s.await(() -> s.server.log().stream().anyMatch(l -> l.contains(path)) ? true : null, "no " + path);
        // Then lets 300 ms of wall time pass while idling, so the app can apply the answer.
        long end = System.currentTimeMillis() + 300;
        s.await(() -> System.currentTimeMillis() > end ? true : null, "");
    }

    /** The main screen's Mine tab, its "消息通知" row tapped: the notice list it opens. */
    private Activity noticeList(Activity main) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // The tab is chosen by its label, not by position.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("我的".equals(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_value)).getText().toString())) {
                tabs.getTabAt(i).select();
            }
        }
        RecyclerView menu = s.await(() -> shown(main, PersonFragment.class), "no Mine tab").getView().findViewById(R.id.rv_menu_person);
        // Scrolling to the last menu row lays out the rows near the end before the search.
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        s.tap(s.await(() -> withText(menu, main.getString(R.string.mi_person_notify)), "no notice row"));
        return s.follow();
    }

    /** The child of the list (its row) that shows the text. */
    private View withText(ViewGroup list, String text) {
        // Idles first so that the list has laid out its rows. The row itself is returned, not the
        // matching text view, so that a tap reaches the list's item handling.
        s.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theNewestNoticeIsShownOnceAndATapOpensItsPage() {
        Activity main = main();
        JpushMessageDialog dialog = s.await(() -> shown(main, JpushMessageDialog.class), "no notice dialog");
        assertEquals(TERM, stored(301).getTitle());
        // The stored notice is marked as shown as soon as the dialog appears.
        assertTrue(stored(301).getIsShow());
        s.tap(dialog.getView().findViewById(com.evdanix.notice.R.id.dv_message));
        assertEquals("http://fudao.service.example/wap/notice/301", s.next().getStringExtra("URL"));

        // Relaunching with the same intent stands in for the next start; notice 301 is fetched a
        // second time.
        Activity again = s.controller(main.getIntent()).setup().get();
        s.await(() -> s.server.log().stream().filter(l -> l.contains("getNewPushMessage")).count() == 2 ? true : null, "not fetched again");
        answered("getNewPushMessage");
        // Because 301 is stored as shown, the second start shows no dialog.
        assertNull(shown(again, JpushMessageDialog.class));
    }

    @Test
    public void theListOpensOnTheMainScreenWhatTheServerStillCallsValidAndClearsAll() {
        Activity main = main();
        s.tap(s.await(() -> shown(main, JpushMessageDialog.class), "no notice dialog").getView().findViewById(com.evdanix.notice.R.id.iv_close));
        long now = s.server.now();
        // Notice 302 is timed from the server's clock: it started 240 hours before now and ends 24
        // hours after it.
        NoticeUtils.saveEntity(new JpushMessageEntity(302L, 1, 0, 202, 36, ERRORS, "", "notice/errors.png", 0, 0, 0,
                now - 240 * HOUR, now + 24 * HOUR, "http://fudao.service.example/wap/notice/302", 0, 0, false, -1));
        s.server.advanceClock(48 * HOUR); // 302 has ended on the server's clock, not on the device's

        Activity list = noticeList(main);
        ListView rows = list.findViewById(com.evdanix.notice.R.id.lv_tab);
        // The list asks the server which stored ids are still valid before its rows are tapped.
        answered("checkIdsValidity");
        s.tap(withText(rows, ERRORS));
        // Notice 302 is refused with the expired toast, while 301 still opens its page.
        assertEquals("消息已过期", s.toast());
        s.tap(withText(rows, TERM));
        assertEquals("http://fudao.service.example/wap/notice/301", s.next().getStringExtra("URL"));

        // The third child of the title bar is the clear action; its confirm dialog empties the
        // notice store.
        s.tap(((ViewGroup) list.findViewById(com.evdanix.notice.R.id.ad_notify_titleview)).getChildAt(2));
        s.tap(shown(list, LoginOutDialog.class).getView().findViewById(com.evdanix.notice.R.id.tv_action_right));
        assertTrue(JpushMessageManager.getInstance().getEntityDao(s.app).loadAll().isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(com.evdanix.notice.R.id.text_title).getVisibility());
    }

    @Test
    public void withNoValidIdsTheListGoesByTheServerClockOnceItHasIt() {
        Activity main = main();
        s.tap(s.await(() -> shown(main, JpushMessageDialog.class), "no notice dialog").getView().findViewById(com.evdanix.notice.R.id.iv_close));
        // Moving the server clock 8 days ahead puts 301 past its end as well.
        s.server.advanceClock(8 * 24 * HOUR); // 301 has ended on the server: no stored id is valid

        Activity list = noticeList(main);
        ListView rows = list.findViewById(com.evdanix.notice.R.id.lv_tab);
        answered("checkIdsValidity");
        s.tap(withText(rows, TERM)); // the server time is fetched now; till it comes, the device's clock counts
        assertEquals("http://fudao.service.example/wap/notice/301", s.next().getStringExtra("URL"));
        // Once the server's timestamp has arrived, the same tap is judged by the server's clock
        // and 301 is refused as expired.
        answered("duiaApp/getTimestamp");
        s.tap(withText(rows, TERM));
        assertEquals("消息已过期", s.toast());
    }

    @Test
    public void theSignedInUsersTagsAndAliasReachTheJPushReceiver() {
        main();
        Intent tags = null, alias = null;
        // Scans every broadcast the app sent; for each operation, the last matching intent is
        // kept.
        for (Intent i : shadowOf(s.app).getBroadcastIntents()) {
            if (JPushInterface.OPERATION_TAG.equals(i.getStringExtra(JPushInterface.EXTRA_OPERATION))) {
                tags = i;
            } else if (JPushInterface.OPERATION_ALIAS.equals(i.getStringExtra(JPushInterface.EXTRA_OPERATION))) {
                alias = i;
            }
        }
        // containsAll allows other tags next to the four required ones.
        assertTrue(tags.getStringArrayListExtra(JPushInterface.EXTRA_TAGS).containsAll(
                Arrays.asList("appId_1", "login_user", "SYSMSG", "SYSMSG_VIP_100001")));
        // The JPush alias is the signed-in user's token.
        assertEquals(Screens.environment().currentUserType().getToken(), alias.getStringExtra(JPushInterface.EXTRA_ALIAS));
        // The tag broadcast must resolve to the app's own receiver.
        assertTrue(shadowOf(s.app).getReceiversForIntent(tags).stream().anyMatch(r -> r instanceof DuiaJPushMessageReceiver));
    }
}
