package com.lormevio.app_grow;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lormevio.app_grow.rank.RankPagerAdapter;
import com.lormevio.app_login.Screens;
import com.lormevio.app_mine.ui.PersonalActivity;
import com.lormevio.app_mine.ui.SchoolActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The growth tab of the main screen, and the school picker from the personal screen. */
@RunWith(RobolectricTestRunner.class)
public class GrowthTest {
    private static final String PHONE = "13800000001";

    private final Screens s = new Screens();

    @After
    public void stop() {
        s.stop();
    }

    private Accounts.Account account() {
        return s.server.accounts().find(PHONE);
    }

    /** The main screen's tab of this index, after the growth tab's first load (posted a second on). */
    private Activity tab(Activity main, int index) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        s.tap((View) tabs.getTabAt(index).getCustomView().getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** The names on the rank page (0 week, 1 month), once it holds rows. */
    private List<String> names(Activity main, int page) {
        ViewPager pager = main.findViewById(R.id.vp_switch_grow);
        Object adapter = ((RankPagerAdapter) pager.getAdapter()).getAdapters().get(page);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i);
            if (list.getAdapter() == adapter) {
                list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
                list.layout(0, 0, 1000, list.getMeasuredHeight());
                List<String> names = new ArrayList<>();
                for (int row = 0; row < list.getChildCount(); row++) {
                    TextView name = list.getChildAt(row).findViewById(R.id.tv_name_item_grow);
                    if (name != null) {
                        names.add(name.getText().toString());
                    }
                }
                return names;
            }
        }
        throw new AssertionError("no page " + page);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rank popups shown so far (the dialog with the rank icon). */
    private static long popups() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.gw_cl_dialog_rank) != null).count();
    }

    /** Turns the wheel of the shown province dialog by rows (slowly, so it settles there) and confirms. */
    private void pickProvince(Activity main, int rows) {
        s.tap(main, R.id.tv_locate_grow);
        Dialog picker = ShadowDialog.getLatestDialog();
        View wheel = picker.findViewById(R.id.wv_address_dialog_grow);
        float row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, main.getResources().getDisplayMetrics());
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 500 - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 500 - rows * row, 0));
        s.tap(picker.findViewById(R.id.iv_sure_address_grow));
    }

    /**
     * The figures from the answers and study time the server holds; the week's first three with
     * the user, the month's without (then the own-rank bar shows the rank); a province's ranks.
     */
    @Test
    public void growthTabShowsFiguresAndRanksAndSwitchesProvince() {
        s.server.growth().answered(account(), 100, 90);
        account().studyTime.put(2, 3 * 3600L);
        Activity main = tab(s.mainScreen(PHONE, "abc12345"), 1);
        s.await(() -> "100".equals(text(main, R.id.tv_count_grow)) ? true : null, "no answer count");
        assertEquals("3h", text(main, R.id.tv_time_grow));
        assertEquals("90%", text(main, R.id.tv_rate_count_grow));
        assertEquals(List.of("我", "陈思远", "黄嘉怡"), names(main, 0));
        assertEquals(List.of("黄嘉怡", "陈思远", "王子涵"), names(main, 1));

        ((ViewPager) main.findViewById(R.id.vp_switch_grow)).setCurrentItem(1);
        s.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_self_rank_grow).getVisibility());
        assertEquals("6", text(main, R.id.tv_rank_state_grow));

        pickProvince(main, 2);
        assertEquals("江苏省", text(main, R.id.tv_locate_grow));
        s.await(() -> names(main, 0).get(0).equals("王子涵") ? true : null, "the week's ranks stayed the country's");
        assertEquals(List.of("王子涵", "赵一鸣", "刘欣然"), names(main, 0));
        assertEquals(List.of("王子涵", "赵一鸣", "刘欣然"), names(main, 1));
        assertEquals("--", text(main, R.id.tv_rank_state_grow));
    }
}
