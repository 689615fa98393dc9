/*
 * Drives the main screen of a signed-in user through the shared Screens helper, which starts
 * activities, taps views and waits on conditions; stop releases it after each test. One test shows
 * that the first start uses the bundled tabs while the server's tab set is saved, and that the
 * next start builds its tabs from what was saved. The other covers the partner-login confirmation
 * dialog and the double back press that ends the process. tabNames waits for the tabs to exist and
 * then reads each tab's label from its custom view.
 */
package com.lormevio.math;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lormevio.app_login.Screens;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.math.activity.MathMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen of a user with a class: its tabs, the partner-login dialog and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Screens s = new Screens();

    @After
    public void stop() {
        s.stop();
    }

    /**
     * The bundled tabs show first, on the server's tab bar picture (APPTABPIC); the server's tabs,
     * saved meanwhile, from the next start, its web tab loading its page.
     */
    @Test
    public void theServersTabsShowFromTheNextStart() {
        Activity first = s.mainScreen(PracticeTest.PHONE, PracticeTest.PASSWORD);
        assertEquals(List.of("练习", "成长", "我的"), tabNames(first));
        TabLayout bar = first.findViewById(R.id.tab_layout);
        // Each await supplier yields null to mean "not yet" and a value once the condition holds.
        s.await(() -> bar.getBackground() instanceof BitmapDrawable ? true : null, "the tab bar has no picture");
        s.await(() -> config().getmProductMainConfigure() != null ? true : null, "the server's tabs were not saved");

        // A new MathMainActivity in the same process stands in for the next start, so its tabs
        // come from the config saved above.
        Activity next = s.controller(new Intent(s.app, MathMainActivity.class)).setup().get();
        assertEquals(List.of("练习", "成长", "活动", "我的"), tabNames(next));
        TabLayout tabs = next.findViewById(R.id.tab_layout);
        // Tapping the parent of the custom view, which is the tab's own view, selects the tab at
        // index 2, the web tab that the server added.
        s.tap((View) tabs.getTabAt(2).getCustomView().getParent());
        WebView web = next.findViewById(R.id.webView);
        assertEquals("http://fudao.service.example/wap/activity/daily.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void partnerLoginIsConfirmedAndBackTwiceLeaves() {
        Intent fromPartner = new Intent(s.app, MathMainActivity.class).putExtra("IS_DUIA_LOGIN", true);
        Activity main = s.controller(fromPartner).setup().get();
        // Several dialogs may be showing, so the one with a confirm button is chosen.
        Dialog auth = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_right_confirm) != null).findFirst().get();
        assertEquals(main.getString(R.string.auth_login_success), ((TextView) auth.findViewById(R.id.tv_title)).getText().toString());
        s.tap(auth.findViewById(R.id.tv_right_confirm));
        assertFalse(auth.isShowing());

        // The first back press only shows the exit tip; the process is killed only by the second
        // press.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.main_exit_tip), s.toast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private static AppConfig config() {
        // blockingFirst returns the config that the store currently holds.
        return (AppConfig) Screens.environment().currentConfigType().observe().blockingFirst();
    }

    private List<String> tabNames(Activity main) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        s.await(() -> tabs.getTabCount() > 0 ? true : null, "no tabs");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_value)).getText().toString());
        }
        return names;
    }
}
