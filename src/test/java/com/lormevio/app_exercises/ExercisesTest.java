/*
 * Robolectric tests drive the app from a signed-in main screen through the practice tab to a
 * knowledge point's three-question paper, and on to its summary, completion, poster, fault record,
 * collections and practice record screens, often confirming work by matching lines in the server's
 * request log. Each test starts with paper(), which also sets main and practice, so menu() and the
 * practice-tab taps work only after it. Every activity this class opens through a controller goes
 * into opened, so stop() can close it. Views are found by walking the view tree, and waits take
 * lambdas that return null until their condition holds and a value after.
 */
package com.lormevio.app_exercises;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lormevio.app_exercises.bean.ExPaperBean;
import com.lormevio.app_exercises.view.latex.flexiblerichtextview.CenteredImageSpan;
import com.lormevio.app_exercises.viewmodel.ExercisesViewModel;
import com.lormevio.app_exercises.viewmodel.SummaryPageViewModel;
import com.github.mikephil.charting.charts.BarChart;
import com.lormevio.app_login.Screens;
import com.lormevio.lib_core.utils.BitmapUtils;
import com.widget.ShareDialog;
import com.lormevio.lib_core.entity.LectureProgress;
import com.lormevio.math.fragment.PracticeFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A knowledge point's paper, its summary, completion and poster, the collections, the fault and
 * practice records, for a pupil with a class.
 */
@RunWith(RobolectricTestRunner.class)
public class ExercisesTest {
    private final Screens s = new Screens();
    /**
     * Set by paper() and read by menu() and the growth-tab checks, so those must run after
     * paper().
     */
    private FragmentActivity main;

    /** Screens that listen on EventBus, which outlives a test: each is closed after its test. */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void stop() {
        // Each activity goes through pause, stop and destroy, in lifecycle order, and all of them
        // close before s.stop() is called.
        opened.forEach(c -> c.pause().stop().destroy());
        s.stop();
    }

    /**
     * Answers option2 on the first question, option1 and option3 together on the second and
     * option1 on the third, checking each mark; then finishing leads to the summary, and the
     * growth tab counts the three answers.
     */
    @Test
    public void aPointsPaperShowsItsFormulaMarksEachAnswerAndIsSubmitted() {
        ExercisesActivity paper = paper();
        ViewPager pager = paper.findViewById(R.id.ex_exercises_vp_title);
        // The stem must hold a CenteredImageSpan somewhere in its view tree; plain text alone
        // fails this.
        assertTrue("no formula drawn", drawsFormula(page(paper, 0).findViewById(R.id.ex_title_tsv_stem)));
        Rect stem = new Rect();
        // getGlobalVisibleRect returns false for a view clipped entirely off the screen, and the
        // height check rejects a visible rectangle that is empty.
        assertTrue("the question is not on the screen", page(paper, 0).findViewById(R.id.ex_title_tsv_stem).getGlobalVisibleRect(stem) && stem.height() > 0);
        // shown() returns null when no visible view with that id exists, so both analysis views
        // must be hidden or absent before any answer.
        assertTrue("an unanswered question shows an analysis prompt", shown(page(paper, 0), R.id.ex_exercises_analyze_floating) == null && shown(page(paper, 0), R.id.ex_exercises_analyze) == null);

        answer(paper, 0, R.id.option2);                     // single choice, answer A
        // The mark is read from the view model's current title, so this checks the paper's data as
        // well as its screen.
        assertEquals(-101, current(paper));
        assertTrue("no 查看解析 after a wrong answer", shown(page(paper, 0), R.id.ex_exercises_analyze_danxuan) != null);
        // On an answered question the same button moves on, so the pager's index is awaited next.
        submit(paper); // next
        s.await(() -> pager.getCurrentItem() == 1 ? true : null, "not on page 2");
        // Option1 is only tapped, not submitted: answer() then taps option3 and submits, so both
        // picks go in one submission.
        s.tap(page(paper, 1).findViewById(R.id.option1));    // multiple choice, answers A and C
        answer(paper, 1, R.id.option3);
        assertEquals(3, current(paper));
        submit(paper);
        answer(paper, 2, R.id.option1);                      // true/false, answer A
        // After the second submit the pager sits on the third question, which answer() waits for.
        assertEquals(3, current(paper));

        TextView submit = paper.findViewById(R.id.ex_exercises_tv_submit);
        // On the last question the submit button's label changes to the finish string.
        assertEquals(paper.getString(R.string.ex_exercises_finish), submit.getText().toString());
        submit(paper);
        assertEquals("1301011", summaryIntent().getStringExtra("knowledgeId"));

        TabLayout tabs = main.findViewById(R.id.tab_layout);                    // the growth tab counts the paper
        // The tab's custom view sits inside the tab view, so its parent is tapped to select the
        // tab.
        s.tap((View) tabs.getTabAt(1).getCustomView().getParent());
        TextView count = main.findViewById(R.id.tv_count_grow);
        // Three questions were answered, so the count reads 3 once the growth tab has reloaded.
        s.await(() -> "3".equals(count.getText().toString()) ? true : null, "the growth tab's count is " + count.getText());
        // Two of the three answers were right: 2 / 3 is about 66.7%, which rounds to 67%.
        assertEquals("67%", ((TextView) main.findViewById(R.id.tv_rate_count_grow)).getText().toString());
    }

    /**
     * Does a paper with one wrong and two right answers, then checks the summary and its collect,
     * the completion page both with and without a token, and the shared poster's size.
     */
    @Test
    public void theDonePapersSummaryIsCollectedFinishOpensItsCompletionAndItsPosterIsShared() {
        ExercisesActivity paper = paper();
        answer(paper, 0, R.id.option2);                     // wrong
        submit(paper);
        s.await(() -> ((ViewPager) paper.findViewById(R.id.ex_exercises_vp_title)).getCurrentItem() == 1 ? true : null, "not on page 2");
        s.tap(page(paper, 1).findViewById(R.id.option1));
        answer(paper, 1, R.id.option3);                     // right
        submit(paper);
        answer(paper, 2, R.id.option1);                     // right
        submit(paper);
        Intent intent = summaryIntent();

        // The intent is kept, so the same summary can be opened a second time below.
        SummaryPageActivity summary = (SummaryPageActivity) open(intent);
        TextView content = summary.findViewById(R.id.ex_tv_content);
        s.await(() -> content.getText().toString().startsWith("1分米 = 10厘米") ? true : null, "no summary: " + content.getText());
        s.tap(summary.findViewById(R.id.ct_right_image2));
        // After the collect tap, the view model's loading subject turns true.
        s.await(() -> ViewModelProviders.of(summary).get(SummaryPageViewModel.class).getLoadingSubject().getValue() ? true : null, "not collected");
        // A second instance built from the same intent has to get the collected state again, this
        // time from the server.
        SummaryPageActivity again = (SummaryPageActivity) open(intent);
        s.await(() -> ViewModelProviders.of(again).get(SummaryPageViewModel.class).getLoadingSubject().getValue() ? true : null, "the server did not keep the collect");

        // The first summary, not the second, is the one that opens the completion page.
        s.tap(summary.findViewById(R.id.ex_tv_finish));
        CompletionPageActivity completion = (CompletionPageActivity) open(s.next());
        TextView count = completion.findViewById(R.id.completion_page_problem_num);
        s.await(() -> "共3题".equals(count.getText().toString()) ? true : null, "no count: " + count.getText());
        // Opened from elsewhere (the knowledge screen, the collections), the summary has no token:
        // its completion page is that of the point's last paper.
        SummaryPageActivity later = (SummaryPageActivity) s.route(ARouter.getInstance().build("/exercises/SummaryPageActivity")
                .withString("knowledgeId", "1301011").withString("title", "认识厘米"));
        s.tap(later.findViewById(R.id.ex_tv_finish));
        TextView laterCount = ((Activity) open(s.next())).findViewById(R.id.completion_page_problem_num);
        s.await(() -> "共3题".equals(laterCount.getText().toString()) ? true : null, "no completion without a token: " + laterCount.getText());

        s.tap(completion.findViewById(R.id.ex_completion_poster));
        Intent posterIntent = s.next();
        // exercise_level is 2, matching the two right answers out of three.
        assertEquals(2, posterIntent.getIntExtra("exercise_level", -1));   // 2 of 3 right

        PosterActivity page = (PosterActivity) open(posterIntent);
        TextView days = page.findViewById(R.id.ex_poster_title_info);
        s.await(() -> days.getText().toString().endsWith("坚持学习了1天") ? true : null, "no days in a row: " + days.getText());
        // The content height is read before sharing, because the shared picture is compared with
        // it below.
        int height = page.findViewById(R.id.sc_content).getHeight();
        s.tap(page.findViewById(R.id.tv_share));
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        // Each try idles the main looper for 100 ms and reads the dialog's private bitmap field by
        // reflection; the field stays null until the picture is ready.
        Bitmap shared = s.await(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return ReflectionHelpers.getField(share, "bitmap");
        }, "the dialog got no picture");                    // the page as shown, the QR layout below it
        // The expected height is the shown content's height plus the QR layout's, e.g. 1200 + 300
        // = 1500 pixels.
        assertEquals(height + BitmapUtils.getLayoutBitmap(page, R.layout.layout_share_qr_code).getHeight(), shared.getHeight());
    }

    /**
     * Answers the first question wrongly, closes the paper and opens the fault record from the
     * practice tab, then checks the count and the statistics report and deletes the fault.
     */
    @Test
    public void theFaultRecordListsTheWrongAnswerAndDeletesIt() {
        ExercisesActivity paper = paper();
        answer(paper, 0, R.id.option2);
        // The last controller in opened is the paper's; it is removed so that stop() does not
        // close it a second time.
        opened.remove(opened.size() - 1).pause().stop().destroy();

        // practice was set by paper(), and the activity it opens is tracked in opened like the
        // others.
        s.tap(practice.getView().findViewById(com.lormevio.math.R.id.fl_swjl_big));
        opened.add(s.controller(s.next()).setup());
        FaultRecordActivity record = (FaultRecordActivity) opened.get(opened.size() - 1).get();
        TextView title = record.findViewById(R.id.ex_record_mark_title);
        s.await(() -> "失误记录(1)".equals(title.getText().toString()) ? true : null, "no fault counted: " + title.getText());
        // Exactly one successful err_tar report of type R is expected; a second one also fails the
        // wait.
        s.await(() -> s.server.log().stream().filter(l -> l.contains("app/title/err_tar") && l.contains("type=R") && l.contains("success")).count() == 1 ? true : null, "no statistics report");
        ListView list = record.findViewById(R.id.ex_fault_record_date_list);
        // A row exists only once the list's adapter has laid out its first child.
        View row = s.await(() -> list.getChildAt(0), "no fault listed");

        s.tap(row.findViewById(R.id.ct_del));
        // Waits until the latest dialog is showing, then taps its confirm button.
        s.tap(s.await(() -> dialogView(R.id.sure), "no delete dialog"));
        s.await(() -> "失误记录(0)".equals(title.getText().toString()) ? true : null, "not deleted");
        assertTrue(s.server.log().stream().anyMatch(l -> l.contains("app/title/del")));
    }

    /**
     * Toggles a question's collect, collects the lesson's points and a summary, reports a finished
     * video, then finds each in the three collection pages and deletes it.
     */
    @Test
    public void aCollectedQuestionPointAndSummaryShowInTheCollectionsAndAreDeleted() {
        ExercisesActivity paper = paper();
        // Each tap toggles the current question's collect, so the loop expects 1, 0, 1 and ends
        // with the question collected.
        for (int collect : new int[] {1, 0, 1}) {                               // collect, let go, collect
            // Without this pause, a tap within a second of the last would be ignored by the
            // paper's button.
            pause();
            s.tap(paper.findViewById(R.id.ct_right_image));
            s.await(() -> title(paper).getIsCollect() == collect ? true : null, "the question's collect is not " + collect);
        }
        // opened.get(0) is the knowledge screen, the first controller that paper() adds.
        s.tap(opened.get(0).get().findViewById(R.id.tv_collect_section));         // the lesson's two points
        SummaryPageActivity summary = (SummaryPageActivity) s.route(ARouter.getInstance().build("/exercises/SummaryPageActivity")
                .withString("knowledgeId", "1301011").withString("versionId", "1").withString("gradeId", "3")
                .withString("chapterId", "1301").withString("lessonId", "130101"));
        s.await(() -> ((TextView) summary.findViewById(R.id.ex_tv_content)).length() > 0 ? true : null, "no summary");
        s.tap(summary.findViewById(R.id.ct_right_image2));
        s.await(() -> s.server.log().stream().anyMatch(l -> l.contains("knowledgeSummaryCollect") && l.contains("status=1")) ? true : null, "no summary collected");

        String pkg = s.app.getPackageName();                                     // the player's report: watched to the end
        // The broadcast names its receiver explicitly and carries the signed-in account's userId,
        // taken from the server's account store.
        s.app.sendBroadcast(new Intent(pkg + ".intent.record").setComponent(new ComponentName(pkg, pkg + ".receiver.VideoProgressReceiver"))
                .putExtra("lectureId", 1301011).putExtra("courseId", 5101).putExtra("isFinish", 1).putExtra("watchProgress", 120)
                .putExtra("progress", 100).putExtra("userId", s.server.accounts().find("13800000001").userId));
        s.await(() -> s.server.log().stream().anyMatch(l -> l.contains("uploadVideoHistory")) ? true : null, "no history uploaded");
        CollectActviity collections = (CollectActviity) open(menu("我的收藏"));
        ViewPager pager = collections.findViewById(R.id.ex_pager);
        // The points page is fetched once, and its view is reused after every edit below.
        View points = page(collections, 0);
        s.await(() -> text(points, "1.1.1 认识厘米"), "no collected point");
        s.await(() -> shown(points, R.id.ex_action_content), "no study state of the point");
        s.tap(points.findViewById(R.id.iv_go2video));                                // the point's video
        // The video button hands off an intent with the landvideo scheme instead of opening a
        // screen of this app.
        assertEquals("landvideo", s.next().getScheme());
        s.tap(points.findViewById(R.id.iv_go2exercises));                            // enabled by the watched video
        s.opens(ExercisesActivity.class);
        s.tap(collections.findViewById(R.id.ct_right_text));                          // 编辑
        s.tap(points.findViewById(R.id.tv_left));                                    // 全选
        s.tap(points.findViewById(R.id.tv_right));                                   // 删除
        // text() returns null once no view shows the point's title, and the lambda then returns
        // true.
        s.await(() -> text(points, "1.1.1 认识厘米") == null ? true : null, "the points are not deleted");
        assertTrue(s.server.log().stream().anyMatch(l -> l.contains("collect/deleteCollect") && l.contains("type=1")));

        // Leaves edit mode before the page is switched, so the questions page is not opened while
        // editing.
        s.tap(collections.findViewById(R.id.ct_right_text));                          // 取消
        pager.setCurrentItem(1);
        // The questions page reuses the fault record's list id.
        ListView questions = page(collections, 1).findViewById(R.id.ex_fault_record_date_list);
        View question = s.await(() -> questions.getChildAt(0), "no collected question");
        assertTrue("the list is hidden", questions.isShown());
        s.tap(question.findViewById(R.id.ct_del));
        s.tap(s.await(() -> dialogView(R.id.sure), "no delete dialog"));
        s.await(() -> s.server.log().stream().anyMatch(l -> l.contains("app/title/collect") && l.contains("type=NO")) ? true : null, "not uncollected");

        // The summaries page is the third, at index 2.
        pager.setCurrentItem(2);
        View summaries = page(collections, 2);
        s.await(() -> text(summaries, "认识厘米"), "no collected summary");
        // Pulling up asks for the next page; the log check below finds pageNumber=2 in the
        // request.
        pullUp(summaries.findViewById(R.id.ex_refreshLayout));                 // load more: the second page is empty
        s.await(() -> s.server.log().stream().anyMatch(l -> l.contains("collect/summaryList {pageNumber=2")) ? true : null, "no next page asked");
        s.tap(collections.findViewById(R.id.ct_right_text));
        s.tap(summaries.findViewById(R.id.tv_left));
        s.tap(summaries.findViewById(R.id.tv_right));
        s.await(() -> text(summaries, "认识厘米") == null ? true : null, "the summary is not deleted");
        assertTrue(s.server.log().stream().anyMatch(l -> l.contains("collect/deleteCollect") && l.contains("type=2")));
    }

    /**
     * Answers one question rightly and closes the paper, so its time is recorded, then checks the
     * day, week and month charts and the practice tree.
     */
    @Test
    public void thePracticeRecordChartsTheTimeJustSpentAndTreesThePractisedPoint() {
        answer(paper(), 0, R.id.option1);                                       // right
        // Closing the paper is what sends the time record checked on the next line.
        opened.remove(opened.size() - 1).pause().stop().destroy();             // reports its seconds (type 2)
        s.await(() -> s.server.log().stream().anyMatch(l -> l.contains("recordUserExerciseTime") && l.contains("type=2")) ? true : null, "no time recorded");

        ExercisesRecordActivity record = (ExercisesRecordActivity) open(menu("练习记录"));
        // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so subtracting one
        // gives the chart's index; a Wednesday gives 3 - 1 = 2.
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;             // Monday first
        BarChart days = chart(page(record, 0));
        // A delta of 0 asks for the exact float, which is 0.1 for a practice of under three
        // minutes.
        assertEquals(0.1f, days.getData().getDataSet().getValues().get(today).getY(), 0);   // under three minutes shows 0.1 h
        // The day chart's x axis must sit on today's bar.
        assertEquals(today, days.getXAxis().getCurrentPostion());
        s.tap(text(record.findViewById(R.id.ex_magicindicator), "周"));
        BarChart weeks = chart(page(record, 1));
        assertEquals(1f, weeks.getData().getDataSet().getValues().get(7).getY(), 0);        // one day with practice this week
        s.tap(text(record.findViewById(R.id.ex_magicindicator), "月"));
        assertEquals(1f, chart(page(record, 2)).getData().getDataSet().getValues().get(5).getY(), 0);

        View tree = record.findViewById(R.id.ex_record_container);
        s.await(() -> text(tree, "长度单位 (1)"), "no practised chapter in the LX tree");
    }

    /**
     * Opens the fault record's grade tree after one wrong answer and checks the two redo intents,
     * for a chapter and for a point, then opens the chapter's fault list.
     */
    @Test
    public void theFaultRecordsGradeTreeRedoesAChaptersFaults() {
        answer(paper(), 0, R.id.option2);                                       // wrong
        opened.remove(opened.size() - 1).pause().stop().destroy();
        s.tap(practice.getView().findViewById(com.lormevio.math.R.id.fl_swjl_big));
        FaultRecordActivity record = (FaultRecordActivity) open(s.next());
        s.tap(record.findViewById(R.id.record_mark_ct_type_layout));
        // The type button opens a popup window, and its classify entry switches the tree to
        // grades.
        s.tap(org.robolectric.Shadows.shadowOf(s.app).getLatestPopupWindow().getContentView().findViewById(R.id.classify));  // 年级
        View chapter = s.await(() -> text(record.findViewById(R.id.fl_content), "长度单位 (1)"), "no chapter in the SW tree");
        // The title view's parent row holds the redo button.
        s.tap(((View) chapter.getParent()).findViewById(R.id.iv_go2exercises));

        Intent redo = s.next();
        assertEquals("SW", redo.getStringExtra("exercise_type"));
        assertEquals("C", redo.getStringExtra("exercise_point"));
        // No wait is needed here: the tree was already filled when the chapter appeared.
        View point = text(record.findViewById(R.id.fl_content), "认识厘米");      // a point redoes by its knowledgeId
        s.tap(((View) point.getParent()).findViewById(R.id.iv_go2exercises));
        Intent redoPoint = s.next();
        assertEquals(1301011L, redoPoint.getLongExtra("exercise_id", 0));
        assertEquals("K", redoPoint.getStringExtra("exercise_point"));
        // The chapter's intent is opened, not the point's, so its list and title belong to the
        // chapter.
        ExercisesProblemActivity problems = (ExercisesProblemActivity) open(redo);
        ListView list = problems.findViewById(R.id.ex_fault_record_date_list);
        s.await(() -> list.getChildAt(0), "no fault of the chapter");
        assertTrue(list.isShown());
        assertEquals("长度单位", ((TextView) problems.findViewById(R.id.ex_record_mark_title)).getText().toString());
    }

    private PracticeFragment practice;

    /**
     * Each try takes the next intent and returns it only if it targets SummaryPageActivity; any
     * other intent makes the lambda return null, so the wait tries again.
     */
    private Intent summaryIntent() {
        return s.await(() -> {
            Intent next = s.next();
            return next != null && SummaryPageActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        }, "the summary did not follow");
    }

    /**
     * Sets the activity up, records its controller so stop() closes it, and returns the activity.
     */
    private Activity open(Intent intent) {
        opened.add(s.controller(intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    /** The first point of the first lesson, its video watched, opened by its exercises button. */
    private ExercisesActivity paper() {
        main = (FragmentActivity) s.mainScreen("13800000001", "abc12345");
        practice = s.await(() -> fragment(PracticeFragment.class), "no practice tab");
        RecyclerView lessons = practice.getView().findViewById(com.lormevio.math.R.id.rv);
        s.tap(s.await(() -> lessons.getChildAt(0), "no lessons"));
        // The knowledge screen's controller is added first, so tests find it at opened.get(0).
        opened.add(s.controller(s.next()).setup());
        Activity knowledge = opened.get(opened.size() - 1).get();
        RecyclerView points = knowledge.findViewById(com.lormevio.math.R.id.rv);
        View row = s.await(() -> points.getChildAt(0), "no knowledge points");
        // The progress is posted and handled before the exercises button is tapped.
        EventBus.getDefault().post(new LectureProgress(100, 1301011, 5101, 120, 1, 90)); // the player: watched to the end
        s.idle();
        s.tap(points.getChildAt(0).findViewById(com.lormevio.math.R.id.iv_excel));
        opened.add(s.controller(s.next()).setup());
        ExercisesActivity paper = (ExercisesActivity) opened.get(opened.size() - 1).get();
        ViewPager pager = paper.findViewById(R.id.ex_exercises_vp_title);
        // The adapter and its count are checked first, so the page lookup runs only once the pager
        // exists.
        s.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3 && page(paper, 0) != null ? true : null, "no paper");
        return paper;
    }

    /** Picks the option on the given page and submits it, until the server's mark is back. */
    private void answer(ExercisesActivity paper, int page, int option) {
        s.await(() -> ((ViewPager) paper.findViewById(R.id.ex_exercises_vp_title)).getCurrentItem() == page ? true : null, "not on page " + page);
        s.tap(page(paper, page).findViewById(option));
        submit(paper);
        s.await(() -> current(paper) == 3 || current(paper) == -101 ? true : null, "no mark");
    }

    /** The submit button takes one tap a second. */
    private void submit(ExercisesActivity paper) {
        pause();
        s.tap(paper.findViewById(R.id.ex_exercises_tv_submit));
    }

    /** Longer than the paper's buttons take between two taps. */
    private static void pause() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            // An interruption is rethrown unchecked, so the test fails instead of tapping too
            // early.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the doStatus of the title the view model holds as current, which is the mark answer()
     * waits for.
     */
    private int current(ExercisesActivity paper) {
        return ViewModelProviders.of(paper).get(ExercisesViewModel.class).getCurrentTitle().getValue().getDoStatus();
    }

    private View page(ExercisesActivity paper, int position) {
        // FragmentPagerAdapter tags each fragment "android:switcher:" + pager id + ":" + position;
        // before the pager has made that page there is no fragment, and null is returned without
        // waiting.
        Fragment f = paper.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ex_exercises_vp_title + ":" + position);
        return f == null ? null : f.getView();
    }

    /**
     * Depth-first: true as soon as any TextView in the tree holds at least one CenteredImageSpan
     * in its Spanned text.
     */
    private static boolean drawsFormula(View view) {
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            if (text.getSpans(0, text.length(), CenteredImageSpan.class).length > 0) {
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (drawsFormula(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the Mine tab's menu entry of this name. */
    private Intent menu(String name) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        s.tap((View) tabs.getTabAt(tabs.getTabCount() - 1).getCustomView().getParent());
        RecyclerView menu = main.findViewById(R.id.rv_menu_person);
        View row = s.await(() -> text(menu, name), "no menu entry " + name);
        while (row.getParent() != menu) {
            row = (View) row.getParent();
        }
        s.tap(row);
        return s.next();
    }

    /**
     * The current title of the view model, whose isCollect the collection test waits on.
     */
    private ExPaperBean.TitleBean title(ExercisesActivity paper) {
        return ViewModelProviders.of(paper).get(ExercisesViewModel.class).getCurrentTitle().getValue();
    }

    /** The fragment page of a pager activity (pager ex_pager), once it has a view. */
    private View page(FragmentActivity activity, int position) {
        return s.await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ex_pager + ":" + position);
            return f == null ? null : f.getView();
        }, "no page " + position);
    }

    /** The first chart of a time page, once it has data. */
    private BarChart chart(View page) {
        RecyclerView charts = page.findViewById(R.id.ex_recyclerview);
        return s.await(() -> {
            View item = charts.getChildAt(0);
            BarChart chart = item == null ? null : item.findViewById(R.id.ex_barchart);
            return chart != null && chart.getData() != null && !chart.getData().isEmptyData() ? chart : null;
        }, "no chart");
    }

    /** A finger dragged up the view from its middle. */
    private void pullUp(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, y - 400, 0));
        s.idle();
    }

    /** The view in the tree that shows this text, else null. */
    private static View text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A shown view of this id in the tree, else null. */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Null when no dialog has been shown or the latest one is no longer showing.
     */
    private View dialogView(int id) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.findViewById(id);
    }

    /**
     * Returns the first fragment of the type that already has a view, else null, so waits retry
     * until the tab is built.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }
}
