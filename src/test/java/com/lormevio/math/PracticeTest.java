/*
 * Checks the practice tab and the knowledge screen it opens, starting from the main screen of a
 * logged-in user or a guest. practiceTab() stores the main activity in the main field, which
 * fragment() then searches for attached fragments, and it waits until lessons are listed.
 * knowledge() starts knowledge screens through controllers kept in opened, so stop() can destroy
 * them. Assertions read lesson titles from the tab's list, toasts, the clipboard, and state kept
 * on the server and in Room.
 */
package com.lormevio.math;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lormevio.app_login.Screens;
import com.lormevio.lib_core.dialog.LoginDialogManager;
import com.lormevio.lib_core.entity.LectureProgress;
import com.lormevio.lib_core.video.room.VideoDatabase;
import com.lormevio.math.activity.KnowledgeActivity;
import com.lormevio.math.fragment.ClassChooseFragment;
import com.lormevio.math.fragment.PracticeFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The practice tab and the knowledge points it opens, from the main screen of a user with a class. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    static final String PHONE = "13800000001", PASSWORD = "abc12345";

    private final Screens s = new Screens();
    /**
     * Set by practiceTab(); fragment() reads it, so practiceTab() must run first.
     */
    private FragmentActivity main;

    /** Knowledge screens listen on EventBus, which outlives a test: each is closed after its test. */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void stop() {
        opened.forEach(c -> c.pause().stop().destroy());
        s.stop();
    }

    @Test
    public void practiceTabListsTheChosenGradesLessonsAndOtherChoicesChangeThem() {
        View tab = practiceTab(s.mainScreen(PHONE, PASSWORD));
        assertEquals(List.of("认识厘米", "认识米"), lessons(tab));
        assertEquals("新学期同步练习已更新", ((TextView) tab.findViewById(R.id.tv_fee_big_tip)).getText().toString());
        // For the starting grade the wrong-question tip stays hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.iv_big_error_tip).getVisibility());

        // The fourth child of the grade row switches the list. The lessons reload, so await polls
        // for a title from the other grade.
        s.tap(((RecyclerView) tab.findViewById(R.id.rv_gradle)).getChildAt(3));
        s.await(() -> lessons(tab).contains("用调查法收集数据") ? true : null, "the other grade's lessons");

        s.tap(tab.findViewById(R.id.tv_big_title_class));
        // Tapping the version title opens the chooser fragment; its second row is another version,
        // whose name then shows in the title.
        ClassChooseFragment chooser = (ClassChooseFragment) s.await(() -> fragment(ClassChooseFragment.class), "no version chooser");
        s.tap(((RecyclerView) chooser.getView().findViewById(R.id.listView_class)).getChildAt(1));
        s.await(() -> lessons(tab).contains("玩具") ? true : null, "the other version's lessons");
        assertEquals("北师大版", ((TextView) tab.findViewById(R.id.tv_big_title_class)).getText().toString());
        // the server holds 3 wrong questions of this user in that version
        s.await(() -> tab.findViewById(R.id.iv_big_error_tip).getVisibility() == View.VISIBLE ? true : null, "no wrong-question tip");
    }

    @Test
    public void aLessonsKnowledgePointsOpenAndCollectingTheLessonChangesItOnTheServer() {
        View tab = practiceTab(s.mainScreen(PHONE, PASSWORD));
        s.tap(((RecyclerView) tab.findViewById(R.id.rv)).getChildAt(0));
        Intent open = s.next();
        // The first lesson's id is passed as a string extra.
        assertEquals("130101", open.getStringExtra("lessonId"));
        KnowledgeActivity knowledge = knowledge(open);
        RecyclerView points = knowledge.findViewById(R.id.rv);
        // The knowledge list fills in asynchronously, and this lesson has two points.
        s.await(() -> points.getChildCount() == 2 ? true : null, "no knowledge points");
        TextView collect = knowledge.findViewById(R.id.tv_collect_section);
        assertEquals(knowledge.getString(R.string.collect_present_section), collect.getText().toString());
        // the points are kept in Room for the video screens
        assertNotNull(s.await(() -> CompletableFuture.supplyAsync(
                () -> VideoDatabase.getInstance(s.app).videoDao().findByKnowledgeId("1301012")).join(), "no Room record"));

        s.tap(collect);
        s.await(() -> knowledge.getString(R.string.cancel_collect_present_section).equals(collect.getText().toString()) ? true : null, "not collected");
        // The first screen is destroyed and dropped from opened before a new one opens, so the
        // second screen's collected state can only come from the server.
        opened.remove(0).pause().stop().destroy();
        KnowledgeActivity again = knowledge(open);
        TextView collectAgain = again.findViewById(R.id.tv_collect_section);
        s.await(() -> again.getString(R.string.cancel_collect_present_section).equals(collectAgain.getText().toString()) ? true : null,
                "the server did not keep the collected lesson");

        // the player reports progress: the row changes and the study time reaches the server
        EventBus.getDefault().post(new LectureProgress(50, 1301011, 5101, 120, 1, 90));
        s.await(() -> Long.valueOf(90).equals(s.server.accounts().find(PHONE).studyTime.get(1)) ? true : null, "no study time");
    }

    @Test
    public void knowledgeButtonsFollowTheStepsInOrder() {
        View tab = practiceTab(s.mainScreen(PHONE, PASSWORD));
        s.tap(((RecyclerView) tab.findViewById(R.id.rv)).getChildAt(0));
        KnowledgeActivity knowledge = knowledge(s.next());
        RecyclerView points = knowledge.findViewById(R.id.rv);
        View row = s.await(() -> points.getChildAt(0), "no knowledge points");

        // Before the video is played, the exercise and finish buttons only show a toast. Play is
        // the button that starts a screen.
        s.tap(row.findViewById(R.id.iv_excel));
        assertEquals(knowledge.getString(R.string.string_play_video), s.toast());
        s.tap(row.findViewById(R.id.iv_finish));
        assertEquals(knowledge.getString(R.string.string_finish_excel), s.toast());
        s.tap(row.findViewById(R.id.iv_play));
        Intent video = s.next();
        assertEquals("landvideo://com.lormevio.math.duiavideo", video.getDataString());
        assertEquals(5101, video.getIntExtra("courseId", 0));
        assertEquals("1301011", video.getStringExtra("lectureId"));
    }

    @Test
    public void shareCopiesTheCodeAndSaysWhenWeChatIsMissing() {
        View tab = practiceTab(s.mainScreen(PHONE, PASSWORD));
        // With checkActivities on, starting an intent that nothing resolves throws, as on a
        // device. So the WeChat launch fails and its toast appears.
        shadowOf(s.app).checkActivities(true);
        s.tap(tab.findViewById(R.id.iv_share_big));
        Fragment dialog = s.await(() -> fragment(com.lormevio.math.fragment.PracticeShareDialogFragment.class), "no share dialog");
        s.tap(dialog.getView().findViewById(R.id.btn_share));
        ClipboardManager clipboard = (ClipboardManager) s.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The code string is copied to the clipboard before WeChat is tried.
        assertEquals(s.app.getString(R.string.mi_code), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(s.app.getString(R.string.mi_goto_weixin_fail), s.toast());
    }

    @Test
    public void aGuestGetsTheLoginPromptForTheFaultRecord() {
        // Skipping on the login screen continues as a guest, and the screen that follows is the
        // main one.
        s.tap(s.route("/login/LoginActivity"), com.lormevio.app_login.R.id.tv_skip);
        View tab = practiceTab(s.follow());
        s.tap(tab.findViewById(R.id.fl_swjl_big));
        // For a guest, the fault record shows the shared login dialog instead of opening a screen.
        assertTrue(LoginDialogManager.INSTANCE.getDialog().isShowing());
    }

    private KnowledgeActivity knowledge(Intent intent) {
        opened.add(s.controller(intent).setup());
        return (KnowledgeActivity) opened.get(opened.size() - 1).get();
    }

    /** The practice tab's view, once its lessons are listed. */
    private View practiceTab(Activity main) {
        this.main = (FragmentActivity) main;
        PracticeFragment practice = s.await(() -> fragment(PracticeFragment.class), "no practice tab");
        s.await(() -> lessons(practice.getView()).isEmpty() ? null : true, "no lessons listed");
        return practice.getView();
    }

    /**
     * Returns the first fragment of the type whose view exists, or null so await keeps polling.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static List<String> lessons(View tab) {
        // Only the rows currently laid out are read, not the adapter's full data.
        RecyclerView list = tab.findViewById(R.id.rv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title_value)).getText().toString());
        }
        return names;
    }
}
