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
import com.lormevio.math.activity.MessageCenterActivity;
import com.lormevio.math.activity.MessageDetailActivity;
import com.lormevio.math.activity.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.Messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre from the Mine tab's message icon, and the unread tip on the main screen. */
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
        s.tap((View) tabs.getTabAt(tabs.getTabCount() - 1).getCustomView().getParent());
        s.tap(main.findViewById(R.id.iv_message_person));
        return (MessageCenterActivity) s.follow();
    }

    private RecyclerView rows(Activity centre, int count) {
        RecyclerView list = centre.findViewById(R.id.recyclerview);
        s.await(() -> list.getAdapter().getItemCount() == count ? list : null, "the list never held " + count);
        return list;
    }

    /** A finger pulling the list up from its end. */
    private void pullUp(View view) {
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
    public void listPagesAndOpensEachKindOfMessage() {
        MessageCenterActivity centre = openCentre(s.mainScreen(PHONE, "abc12345"));
        RecyclerView list = rows(centre, 10);
        list.scrollToPosition(9);
        s.idle();
        pullUp(centre.findViewById(R.id.refreshLayout));
        rows(centre, 13);

        List<Messages.Message> held = s.server.messages().of(PHONE);
        int web = 0;
        while (held.get(web).url() == null) {
            web++;
        }
        list.scrollToPosition(web);
        s.idle();
        s.tap(list.findViewHolderForAdapterPosition(web).itemView);
        WebViewActivity page = (WebViewActivity) s.follow();
        assertEquals(held.get(web).url(), shadowOf((WebView) page.findViewById(R.id.fullWebView)).getLastLoadedUrl());

        list.scrollToPosition(0);
        s.idle();
        s.tap(list.findViewHolderForAdapterPosition(0).itemView);
        MessageDetailActivity detail = (MessageDetailActivity) s.follow();
        assertTrue(((TextView) detail.findViewById(R.id.tv_content)).getText().toString().contains("欢迎来到数学同步练习"));
    }
}
