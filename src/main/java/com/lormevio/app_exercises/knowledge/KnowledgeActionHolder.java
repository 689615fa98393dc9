/*
 * Renders the action row under a knowledge point and launches the video, exercises and summary
 * screens from it. For a completed value, bind shows the buttons and wires their listeners from
 * the playStatus and isMakeOut flags. Otherwise it shows a progress bar and queues a
 * KnowledgeStudyTask, built around the container layout, through ViewCacheManager. Each open
 * method walks up four parents to reach the point, lesson, chapter and grade nodes, reads a
 * version id from the current app config, then builds the navigation. Clicks do nothing while the
 * holder is selectable.
 */
package com.lormevio.app_exercises.knowledge;

import android.content.Intent;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.tree.KnowledgeTreeItem;
import com.lormevio.app_exercises.tree.KnowledgeVideoProgress;
import com.lormevio.app_exercises.tree.PointData;
import com.lormevio.app_exercises.task.KnowledgeStudyTask;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.analytics.Analytics;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.model.ConfigState;
import com.lormevio.lib_core.viewcache.ViewCacheManager;
import com.ui.tree.TreeNode;
import com.ui.tree.holder.BaseNodeViewHolder;

import java.util.concurrent.atomic.AtomicInteger;

public class KnowledgeActionHolder extends BaseNodeViewHolder<KnowledgeVideoProgress> {
    View divider;
    CheckBox checkBox;
    ProgressBar progressBar;
    ConstraintLayout contentLayout;
    ConstraintLayout containerLayout;

    ImageView videoButton;
    ImageView exercisesButton;
    ImageView summaryButton;

    public KnowledgeActionHolder(View itemView) {
        super(itemView);

        divider = itemView.findViewById(R.id.v_line);
        checkBox = itemView.findViewById(R.id.checkBox);
        progressBar = itemView.findViewById(R.id.ex_progressBar);
        contentLayout = itemView.findViewById(R.id.ex_action_content);
        containerLayout = itemView.findViewById(R.id.ex_container);

        videoButton = itemView.findViewById(R.id.iv_go2video);
        exercisesButton = itemView.findViewById(R.id.iv_go2exercises);
        summaryButton = itemView.findViewById(R.id.iv_go2summarize);
    }

    @Override
    public int getCheckBoxId() {
        return R.id.checkBox;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ex_item_knowledge_action;
    }

    @Override
    public void bind(TreeNode<KnowledgeVideoProgress> item) {
        KnowledgeVideoProgress action = item.getValue();
        // Stays null on the completed path, so the cache load at the end of bind runs only for
        // rows that are not yet completed.
        KnowledgeStudyTask task = null;
        if (action.isCompleted()) {
            contentLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            if (isSelectable()) {
                // INVISIBLE here, unlike GONE in the other holders, keeps the checkbox's space in
                // selectable mode while hiding it.
                checkBox.setVisibility(View.INVISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }

            //课后小结状态
            int isMakeOut = action.getIsMakeOut();
            //课后练习状态
            int playStatus = action.getPlayStatus();

            videoButton.setOnClickListener(new ActionVideoClickListener(this, item));
            // Both extra buttons first get the shared disabled listeners. The blocks below replace
            // them only when the matching flag is 1, so a recycled row never keeps an enabled
            // listener from an earlier bind.
            exercisesButton.setOnClickListener(DisabledExercisesClickListener.INSTANCE);
            summaryButton.setOnClickListener(DisabledSummaryClickListener.INSTANCE);

            //练习按钮
            if (1 == playStatus) {
                // Only a playStatus of exactly 1 enables exercises. Any other value, including 0
                // or 2, leaves the disabled image and listener in place.
                exercisesButton.setImageResource(R.drawable.ex_icon_go2exercises_enable);
                exercisesButton.setOnClickListener(new ExercisesClickListener(this, item));
            } else {
                exercisesButton.setImageResource(R.drawable.ex_icon_go2exercises_unable);
            }
            //小结按钮
            if (1 == isMakeOut) {
                // Likewise, only an isMakeOut of exactly 1 enables the summary button and its
                // listener.
                summaryButton.setImageResource(R.drawable.ex_icon_go2summarize_enable);
                summaryButton.setOnClickListener(new SummaryClickListener(this, item));
            } else {
                summaryButton.setImageResource(R.drawable.ex_icon_go2summarize_unable);
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // Built from the action id as a string, the container layout, this node and the
            // current selectable flag. The task is then loaded after the divider is set.
            KnowledgeTreeItem node = new KnowledgeTreeItem(String.valueOf(action.getId()), containerLayout, item, isSelectable());
            task = new KnowledgeStudyTask(node);
        }

        // Depends on the parent point node rather than this node: the divider shows unless that
        // point is the last child. The node must have a parent.
        if (!item.getParent().isLastChild()) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.INVISIBLE);
        }

        if (null != task) {
            ViewCacheManager.getInstance().load(task);
        }
    }

    /**
     * The same guard is used by all three click handlers, so in selectable mode a tap never
     * navigates.
     */
    final void onVideoClick(TreeNode item, View view) {
        if (!isSelectable()) {
            openVideo(item);
        }
    }

    static final void onExercisesDisabledClick(View view) {

    }

    static final void onSummaryDisabledClick(View view) {

    }

    final void onExercisesClick(TreeNode item, View view) {
        if (!isSelectable()) {
            openExercises(item);
        }
    }

    final void onSummaryClick(TreeNode item, View view) {
        if (!isSelectable()) {
            openSummary(item);
        }
    }

    /**
     * 跳转到视频播放页开始学习
     */
    private void openVideo(TreeNode<KnowledgeVideoProgress> item) {
        KnowledgeVideoProgress action = item.getValue();
        TreeNode pointItem = item.getParent();

        // String.valueOf of the knowledge id never yields an empty string. In practice only a null
        // or empty video id stops the launch, with a short toast.
        String knowledgeId = String.valueOf(action.getKnowledgeId());
        String vedioId = action.getVedioId();

        if (TextUtils.isEmpty(knowledgeId) || TextUtils.isEmpty(vedioId)) {
            com.blankj.utilcode.util.ToastUtils.showShort("数据异常");
            return;
        }

        // Climbs three more levels above the point: lesson, chapter, grade. The tree must be at
        // least this deep, or the getValueId calls below fail.
        TreeNode lessonItem = pointItem.getParent();
        TreeNode chapterItem = lessonItem.getParent();
        TreeNode gradeItem = chapterItem.getParent();

        int progress = action.getProgress();
        int playTime = action.getPlayTime();

        String lessonId = lessonItem.getValueId();
        String chapterId = chapterItem.getValueId();
        String gradeId = gradeItem.getValueId();

        // Defaults to 1. The value is read right after dispose, so only an AppConfig delivered
        // during subscribe changes it; otherwise the version sent is "1".
        AtomicInteger atomicInteger = new AtomicInteger(1);
        AppInitializer.getInstance().getComponent().environment().currentConfigType().observe()
                .filter(ConfigState::isNotNull)
                .map(config -> (AppConfig) config)
                .subscribe(appConfig -> {
                    atomicInteger.set(appConfig.getmVersionInfo().versionId);
                })
                .dispose();
        String versionId = String.valueOf(atomicInteger.get());

        String videoScheme = AppInitializer.getInstance().getApplication().getPackageName() + ".duiavideo";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("landvideo://" + videoScheme));
        intent.putExtra("lectureId", knowledgeId);
        // Integer.valueOf throws NumberFormatException for a non-numeric video id; only emptiness
        // is checked earlier.
        intent.putExtra("courseId", Integer.valueOf(vedioId));
        intent.putExtra("isCacheVideo", false);
        intent.putExtra("isK12", true);
        intent.putExtra("progress", progress);
        intent.putExtra("watchProgress", playTime);
        intent.putExtra("VersionId", versionId);
        intent.putExtra("GradeId", gradeId);
        intent.putExtra("ChapterId", chapterId);
        intent.putExtra("LessonId", lessonId);
        com.blankj.utilcode.util.ActivityUtils.startActivity(intent);
        // Logged after startActivity returns, so a launch that throws before this point is not
        // counted.
        Analytics.logEvent("knowledge_point_go_clicktimes");
    }

    /**
     * 跳转到课后练习
     */
    private void openExercises(TreeNode<KnowledgeVideoProgress> item) {
        // The same four-level walk as openVideo, but with no empty-id check before reading the
        // values.
        TreeNode pointItem = item.getParent();
        TreeNode lessonItem = pointItem.getParent();
        TreeNode chapterItem = lessonItem.getParent();
        TreeNode gradeItem = chapterItem.getParent();

        int knowledgeId = item.getValue().getKnowledgeId();
        String lessonId = lessonItem.getValueId();
        String chapterId = chapterItem.getValueId();
        String gradeId = gradeItem.getValueId();
        // Casts the point node's value to PointData for the title. Any other value type there
        // throws ClassCastException.
        String title = ((PointData) pointItem.getValue()).getTitle();

        // The same synchronous version lookup as openVideo, falling back to "1".
        AtomicInteger atomicInteger = new AtomicInteger(1);
        AppInitializer.getInstance().getComponent().environment().currentConfigType().observe()
                .filter(ConfigState::isNotNull)
                .map(config -> (AppConfig) config)
                .subscribe(appConfig -> {
                    atomicInteger.set(appConfig.getmVersionInfo().versionId);
                })
                .dispose();
        String versionId = String.valueOf(atomicInteger.get());
        // The route string must match the target's ARouter path. The knowledge id goes as an int
        // under "KnowledgeId", whereas openSummary sends it as a string under "knowledgeId".
        ARouter.getInstance().build("/exercises/ExercisesActivity")
                .withString("versionId", versionId)
                .withString("gradeId", gradeId)
                .withString("chapterId", chapterId)
                .withString("lessonId", lessonId)
                .withString("title", title)
                .withInt("KnowledgeId", knowledgeId)
                .navigation();
    }

    /**
     * 课后总结
     */
    private void openSummary(TreeNode<KnowledgeVideoProgress> item) {
        // The same ancestor walk and PointData title cast as openExercises.
        TreeNode pointItem = item.getParent();
        TreeNode lessonItem = pointItem.getParent();
        TreeNode chapterItem = lessonItem.getParent();
        TreeNode gradeItem = chapterItem.getParent();

        String title = ((PointData) pointItem.getValue()).getTitle();

        int knowledgeId = item.getValue().getKnowledgeId();
        String lessonId = lessonItem.getValueId();
        String chapterId = chapterItem.getValueId();
        String gradeId = gradeItem.getValueId();

        // The same version lookup, so with no config delivered during subscribe the page receives
        // "1".
        AtomicInteger atomicInteger = new AtomicInteger(1);
        AppInitializer.getInstance().getComponent().environment().currentConfigType().observe()
                .filter(ConfigState::isNotNull)
                .map(config -> (AppConfig) config)
                .subscribe(appConfig -> {
                    atomicInteger.set(appConfig.getmVersionInfo().versionId);
                })
                .dispose();
        String versionId = String.valueOf(atomicInteger.get());
        // The keys differ from the exercises route: "knowledgeId" is lowercase and carries a
        // string, for example "42" rather than 42.
        ARouter.getInstance().build("/exercises/SummaryPageActivity")
                .withString("versionId", versionId)
                .withString("gradeId", gradeId)
                .withString("chapterId", chapterId)
                .withString("lessonId", lessonId)
                .withString("knowledgeId", String.valueOf(knowledgeId))
                .withString("title", title)
                .navigation();

    }
}
