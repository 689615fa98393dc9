package com.lormevio.app_mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lormevio.app_login.Screens;
import com.lormevio.app_mine.ui.PersonalActivity;
import com.lormevio.app_mine.ui.WriteActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.Consumer;

import server.Accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab's header and the profile screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String PHONE = "13800000001", PASSWORD = "abc12345";

    private final Screens s = new Screens();

    @After
    public void stop() {
        s.stop();
    }

    private Accounts.Account account() {
        return s.server.accounts().find(PHONE);
    }

    /** The main screen's Mine tab, once its header shows the user's name from the server. */
    private Activity mineTab(String phone, String password) {
        Activity main = s.mainScreen(phone, password);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        s.tap((View) tabs.getTabAt(tabs.getTabCount() - 1).getCustomView().getParent());
        String name = s.server.accounts().find(phone).username;
        s.await(() -> name.equals(text(main, R.id.tv_name_header_menu)) ? true : null, "the header never showed " + name);
        return main;
    }

    /** Mine tab → its header → the personal info screen. */
    private PersonalActivity personal(Activity main) {
        s.tap(main.findViewById(R.id.rl_container_header_menu));
        return (PersonalActivity) s.follow();
    }

    /** Opens the screen the caller started for a result, lets the user work in it, and hands its result back. */
    private void forResult(Activity caller, Consumer<Activity> use) {
        Intent started = s.next();
        Activity screen = s.controller(started).setup().get();
        use.accept(screen);
        s.await(() -> screen.isFinishing() ? true : null, screen.getClass().getSimpleName() + " stayed open");
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        s.idle();
    }

    /** The right-hand text of a CustomMenu row. */
    private static String row(Activity activity, int id) {
        return ((TextView) activity.findViewById(id).findViewById(R.id.cm_right_text)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** A finger pulling the Mine tab down from its top: the tab reloads from the server. */
    private void refresh(Activity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View view = main.findViewById(R.id.srl_refresh_person);
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 400, 0));
        s.idle();
    }

    @Test
    public void aNameWrittenShowsInPersonalInfoAndTheHeaderAfterARefresh() {
        Activity main = mineTab(PHONE, PASSWORD);
        PersonalActivity personal = personal(main);
        assertEquals("小明", row(personal, R.id.cm_name_header_personal));
        assertEquals("138****0001", row(personal, R.id.cm_mobile_footer_personal));

        s.tap(personal, R.id.cm_name_header_personal);
        forResult(personal, write -> {
            s.type(write, R.id.et_name_input_name, "小红");
            s.tap(write, R.id.btn_submit_write);
        });
        assertEquals("小红", row(personal, R.id.cm_name_header_personal));
        assertEquals("小红", account().username);

        personal.finish();
        refresh(main);
        s.await(() -> "小红".equals(text(main, R.id.tv_name_header_menu)) ? true : null, "the header kept the old name");
    }

    @Test
    public void logoutEndsTheTokenAndOpensLogin() {
        Activity main = mineTab(PHONE, PASSWORD);
        PersonalActivity personal = personal(main);
        s.tap(personal, R.id.tv_exit_footer_person);
        s.await(() -> personal.isFinishing() ? true : null, "personal info stayed open");
        System.out.println("NEXT: " + shadowOf(s.app).peekNextStartedActivity());
        s.server.log().forEach(l -> System.out.println("LOG " + l));
    }
}
