package com.lormevio.app_grow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lormevio.app_grow.rank.RankPagerAdapter;
import com.lormevio.app_login.Screens;
import com.lormevio.app_mine.ui.PersonalActivity;
import com.lormevio.app_mine.bean.SchoolInfo;
import com.lormevio.app_mine.ui.SchoolActivity;
import com.lormevio.app_mine.ui.SchoolFragment;
import com.lormevio.math.activity.MathMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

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

    /** The rows a list lays out on a tall screen. */
    private static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The names on the rank page (0 week, 1 month). */
    private static List<String> names(Activity main, int page) {
        ViewPager pager = main.findViewById(R.id.vp_switch_grow);
        Object adapter = ((RankPagerAdapter) pager.getAdapter()).getAdapters().get(page);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i);
            if (list.getAdapter() == adapter) {
                return rows(list).stream().filter(row -> row.findViewById(R.id.tv_name_item_grow) != null)
                        .map(row -> text(row, R.id.tv_name_item_grow)).collect(Collectors.toList());
            }
        }
        throw new AssertionError("no page " + page);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The rank popups shown so far (the dialog with the rank icon). */
    private static long popups() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.gw_cl_dialog_rank) != null).count();
    }

    /** Opens the province dialog, turns its wheel by rows (slowly, so it settles there) and confirms. */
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
     * the user, the month's without (then the own-rank bar shows the rank); the rules; a
     * province's ranks.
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
        s.tap(main, R.id.iv_rank_grow);
        assertEquals(3, ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_detail_rule_grow)).getAdapter().getItemCount());

        ((ViewPager) main.findViewById(R.id.vp_switch_grow)).setCurrentItem(1);
        s.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_self_rank_grow).getVisibility());
        assertEquals("6", text(main, R.id.tv_rank_state_grow));

        pickProvince(main, 2);
        assertEquals("江苏省", text(main, R.id.tv_locate_grow));
        for (int page : new int[] {0, 1}) {
            s.await(() -> names(main, page).equals(List.of("王子涵", "赵一鸣", "刘欣然")) ? true : null, "not 江苏省's ranks: " + names(main, page));
        }
        assertEquals("--", text(main, R.id.tv_rank_state_grow));
    }

    /**
     * The rank popup shows when the user is among an area's first three, once in the period: not
     * again on the next start of the main screen.
     */
    @Test
    public void rankPopupShowsOncePerPeriodAndArea() {
        account().schoolId = 2001; // 江苏省南京市
        s.server.growth().answered(account(), 50, 45);
        Activity main = tab(s.mainScreen(PHONE, "abc12345"), 1);
        s.await(() -> "50".equals(text(main, R.id.tv_count_grow)) ? true : null, "no answer count");
        long shown = popups(); // fifth in the country: none

        pickProvince(main, 2);
        s.await(() -> names(main, 0).contains("我") ? true : null, "not among 江苏省's first three");
        assertEquals(shown + 1, popups());
        assertEquals(View.GONE, main.findViewById(R.id.cl_self_rank_grow).getVisibility());

        Activity next = tab(s.controller(new Intent(s.app, MathMainActivity.class)).setup().get(), 1);
        s.await(() -> "50".equals(text(next, R.id.tv_count_grow)) ? true : null, "no answer count");
        pickProvince(next, 2);
        s.await(() -> names(next, 0).contains("我") ? true : null, "not among 江苏省's first three");
        assertEquals(shown + 1, popups());
    }

    /** The personal screen, from the Mine tab's header. */
    private PersonalActivity personal() {
        Activity main = s.mainScreen(PHONE, "abc12345");
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        s.tap((View) tabs.getTabAt(tabs.getTabCount() - 1).getCustomView().getParent());
        s.tap(main, R.id.rl_container_header_menu);
        return (PersonalActivity) s.follow();
    }

    /** The SchoolFragment list of this level (0 provinces, 1 cities, 2 regions, 3 schools) once it holds the name; taps it. */
    private void pick(SchoolActivity picker, int level, String name) {
        SchoolFragment page = null;
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof SchoolFragment && f.getArguments().getInt(SchoolFragment.Companion.getTag()) == level) {
                page = (SchoolFragment) f;
            }
        }
        RecyclerView list = page.getView().findViewById(R.id.rv_list_school);
        s.tap(s.await(() -> rows(list).stream().filter(row -> name.equals(text(row, R.id.tv_name_item_school))).findFirst().orElse(null),
                "no " + name + " on level " + level));
    }

    /** From the personal screen's school row: province, city, region, school; the server keeps it. */
    @Test
    public void schoolPickedByLevelsIsSavedOnTheServer() {
        PersonalActivity personal = personal();
        s.tap(personal, R.id.cm_school_header_personal);
        SchoolActivity picker = (SchoolActivity) s.follow();

        pick(picker, 0, "江苏省");
        pick(picker, 1, "南京市");
        pick(picker, 2, "玄武区");
        pick(picker, 3, "南京市玄武区梅园小学");
        s.await(() -> picker.isFinishing() ? true : null, "the picker stayed open");
        assertEquals(2004, account().schoolId);
        assertEquals("南京市玄武区梅园小学", account().schoolName);
        SchoolInfo chosen = (SchoolInfo) shadowOf(picker).getResultIntent().getSerializableExtra("BABY_GRADE");
        assertEquals("江苏省 南京市 玄武区", chosen.getProvince() + " " + chosen.getCity() + " " + chosen.getDistrict());
    }

    /**
     * A municipality has no city level: its regions come on the city page, then its schools; the
     * add-child screen gets the school back (saved with the child later), the account keeps none.
     */
    @Test
    public void municipalitySchoolSkipsTheCityAndReturnsToTheAddChildScreen() {
        PersonalActivity personal = personal();
        s.tap(personal, R.id.ll_write_footer_person);
        Activity addChild = s.follow();
        s.tap(addChild, R.id.cm_school_item_personal);
        SchoolActivity picker = (SchoolActivity) s.follow();

        pick(picker, 0, "北京市");
        pick(picker, 1, "海淀区");
        pick(picker, 3, "北京市海淀区人民大学附属小学");
        s.await(() -> picker.isFinishing() ? true : null, "the picker stayed open");
        SchoolInfo chosen = (SchoolInfo) shadowOf(picker).getResultIntent().getSerializableExtra("BABY_GRADE");
        assertEquals("北京市 11 北京市 11 海淀区 110108 1003", chosen.getProvince() + " " + chosen.getProvinceId() + " " + chosen.getCity()
                + " " + chosen.getCityId() + " " + chosen.getDistrict() + " " + chosen.getDistrictId() + " " + chosen.getSchoolId());
        assertEquals(0, account().schoolId);
        shadowOf(addChild).receiveResult(new Intent(addChild, SchoolActivity.class), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("北京市海淀区人民大学附属小学", text(addChild.findViewById(R.id.cm_school_item_personal), R.id.cm_right_text));
    }
}
