/*
 * Tests the message centre against the fake server, which keeps each phone's messages and read
 * states. The centre loads a first page of ten rows, and pulling up at the end loads the rest,
 * thirteen in all. Opening a message, whether a web link or a plain detail, marks it read on the
 * server and hides the row's unread dot. Resuming the main screen re-reads the user's unread
 * count. Clearing is confirmed through a dialog, and only the confirm button empties the server's
 * list.
 */
package com.lormevio.math;

import android.app.Activity;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lormevio.app_login.Screens;
import com.lormevio.lib_core.model.User;
import com.lormevio.math.activity.MessageCenterActivity;
import com.lormevio.math.activity.MessageDetailActivity;
import com.lormevio.math.activity.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.Messages;

import static org.junit.Assert.assertEquals;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre from the Mine tab's message icon, the unread tip on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    private static final String PHONE = "13800000001";

    private final Screens s = new Screens();

    @After
    public void stop() {
        s.stop();
    }

    /** The Mine tab of the main screen, then its message icon. */
    private MessageCenterActivity openCentre(Activity main) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // The last tab is the Mine tab; the tab's own view, the custom view's parent, is tapped to
        // select it.
        s.tap((View) tabs.getTabAt(tabs.getTabCount() - 1).getCustomView().getParent());
        s.tap(main.findViewById(R.id.iv_message_person));
        // follow returns the activity that the last tap started.
        return (MessageCenterActivity) s.follow();
    }

    private Activity tapRow(RecyclerView list, int row) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // is scrolled into view and the list is idled first.
        list.scrollToPosition(row);
        s.idle();
        s.tap(list.findViewHolderForAdapterPosition(row).itemView);
        return s.follow();
    }

    private static User user() {
        return (User) Screens.environment().currentUserType().observe().blockingFirst();
    }

    private RecyclerView rows(Activity centre, int count) {
        RecyclerView list = centre.findViewById(R.id.recyclerview);
        // Returns the list only once the adapter holds exactly count rows, so a later page that is
        // still loading does not pass.
        s.await(() -> list.getAdapter().getItemCount() == count ? list : null, "the list never held " + count);
        return list;
    }

    /** A finger pulling the list up from its end. */
    private void pullUp(View view) {
        // The gesture goes down 10 px above the bottom edge, makes ten moves of 40 px upward 10 ms
        // apart, and lifts 400 px higher at 120 ms: a drag long enough to trigger loading more.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
        s.idle();
    }

    @Test
    public void listPagesOpensEachKindOfMessageAndMarksItRead() {
        Activity main = s.mainScreen(PHONE, "abc12345");
        MessageCenterActivity centre = openCentre(main);
        RecyclerView list = rows(centre, 10);
        // The list is moved to its tenth row first, so that the pull starts at the end of the
        // list.
        list.scrollToPosition(9);
        s.idle();
        pullUp(centre.findViewById(R.id.refreshLayout));
        rows(centre, 13);

        List<Messages.Message> held = s.server.messages().of(PHONE);
        int web = 0;
        // Finds the first stored message that carries a URL; that row opens a web page, not a
        // detail screen.
        while (held.get(web).url() == null) {
            web++;
        }
        WebViewActivity page = (WebViewActivity) tapRow(list, web);
        assertEquals(held.get(web).url(), shadowOf((WebView) page.findViewById(R.id.fullWebView)).getLastLoadedUrl());
        // Row 0 is a plain message, shown in the detail screen with its full text.
        MessageDetailActivity detail = (MessageDetailActivity) tapRow(list, 0);
        assertEquals("欢迎来到数学同步练习，祝你学习进步！", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString().trim());

        // Each of the two opened rows must be read on the server, with readStatus 1, and must have
        // its dot hidden in the list.
        for (int row : new int[] {0, web}) {
            assertEquals(1, held.get(row).readStatus);
            assertEquals(View.GONE, list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_oval).getVisibility());
        }
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_oval).getVisibility());
        // Resuming the main screen refreshes the count: 13 messages minus the 2 opened leaves 11
        // unread.
        getInstrumentation().callActivityOnResume(main);
        s.await(() -> user().getUnReadMessage() == 11 ? true : null, "the unread count stayed " + user().getUnReadMessage());
    }

    /** The Mine tab's tip shows while there are unread messages; clearing (after confirming) empties the centre and hides it. */
    @Test
    public void clearingAfterConfirmationEmptiesCentreAndHidesTheTip() {
        Activity main = s.mainScreen(PHONE, "abc12345");
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        View tip = tabs.getTabAt(tabs.getTabCount() - 1).getCustomView().findViewById(R.id.iv_small_error_tip);
        // The fresh account starts with 13 unread messages, so the Mine tab's tip shows.
        s.await(() -> tip.getVisibility() == View.VISIBLE ? true : null, "no tip for 13 unread messages");
        MessageCenterActivity centre = openCentre(main);
        RecyclerView list = rows(centre, 10);

        // The first clear is cancelled, and the server must still hold all 13 messages.
        s.tap(centre, R.id.ct_right_text);
        s.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_left_cancel));
        assertEquals(13, s.server.messages().of(PHONE).size());
        s.tap(centre, R.id.ct_right_text);
        s.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_confirm));
        // Once the messages are cleared, the list view is hidden, not shown empty.
        s.await(() -> list.isShown() ? null : true, "the list still shows");
        assertTrue(s.server.messages().of(PHONE).isEmpty());

        centre.finish();
        // With nothing unread, the refresh on resume hides the tip.
        getInstrumentation().callActivityOnResume(main);
        s.await(() -> tip.getVisibility() == View.GONE ? true : null, "the tip still shows with no unread message");
    }
}
