/*
 * Loads one knowledge item's study progress for a tree row, binds it to the row's view and saves
 * it to two Room databases. The base ViewRequestDelegate drives getNetworkSource and
 * getLocalSource. onDataLoaded merges the flags of fresh network data with what getData() already
 * holds, and hasValidCache and isViewAttachable report on that data. attachView copies the numbers
 * into the node's KnowledgeVideoProgress and wires three icons to listener classes that call back
 * into the handle methods; those launch screens with ids read from the node's ancestors. Each
 * ancestor walk expects four levels above the item node: point, lesson, chapter and grade.
 */
package com.lormevio.app_exercises.task;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.api.ExerciseApiHolder;
import com.lormevio.app_exercises.bean.KnowledgeDbBean;
import com.lormevio.app_exercises.bean.knowledgeStudyRateBean;
import com.lormevio.app_exercises.room.ExerciseDatabase;
import com.lormevio.app_exercises.room.KnowledgeDao;
import com.lormevio.app_exercises.tree.KnowledgeTreeItem;
import com.lormevio.app_exercises.tree.KnowledgeVideoProgress;
import com.lormevio.app_exercises.tree.PointData;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.analytics.Analytics;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.model.ConfigState;
import com.lormevio.lib_core.model.User;
import com.lormevio.lib_core.model.UserState;
import com.lormevio.lib_core.video.room.VideoDao;
import com.lormevio.lib_core.video.room.VideoDatabase;
import com.lormevio.lib_core.video.room.VideoDownBean;
import com.lormevio.lib_core.viewcache.request.ViewRequest;
import com.lormevio.lib_core.viewcache.request.ViewRequestDelegate;
import com.orhanobut.logger.Logger;
import com.ui.tree.TreeNode;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class KnowledgeStudyTask extends ViewRequestDelegate<knowledgeStudyRateBean> {

    /**
     * Video download table written by saveToCache; fetched in the constructor and again in
     * saveToCache if it is null.
     */
    private VideoDao videoDao;

    /**
     * Per-user knowledge progress table, read by getLocalSource and written by saveToCache.
     */
    private KnowledgeDao exerciseDao;

    public KnowledgeStudyTask(ViewRequest<knowledgeStudyRateBean> request) {
        super(request);
        videoDao = VideoDatabase.getInstance(AppInitializer.getInstance().getApplication()).videoDao();
        exerciseDao = ExerciseDatabase.getInstance(AppInitializer.getInstance().getApplication()).getKnowledgeDao();
    }

    @Override
    public boolean isUseDiskCache() {
        return true;
    }

    /**
     * Casts getRequest() to KnowledgeTreeItem and reads getData() with no null check, so it needs
     * loaded data, which isViewAttachable reports.
     */
    @Override
    public void attachView(View view) {
        Logger.d("KnowledgeStudyTask -> doSomeThingUI");

        View checkBox = view.findViewById(R.id.checkBox);
        View progressBar = view.findViewById(R.id.ex_progressBar);
        View acContentView = view.findViewById(R.id.ex_action_content);
        View vLine = view.findViewById(R.id.v_line);

        ImageView ivGo2Video = view.findViewById(R.id.iv_go2video);
        ImageView ivGo2Exercises = view.findViewById(R.id.iv_go2exercises);
        ImageView ivGo2Summarize = view.findViewById(R.id.iv_go2summarize);


        KnowledgeTreeItem item = (KnowledgeTreeItem) getRequest();

        TreeNode<KnowledgeVideoProgress> node = item.getTreeNode();
        KnowledgeVideoProgress progress = node.getValue();

        knowledgeStudyRateBean rate = item.getData();
        //是否可选
        boolean selectable = item.isItemSelectable();

        int sRate = rate.getProgress();
        int sPayTime = rate.getPlayTime();
        int isMake = rate.getIsMakeOut();
        String vedioId = rate.getVedioId();
        int playStatus = rate.getPlayStatus();

        // Marks the node completed when isMakeOut and playStatus are both 1. Nothing here clears
        // the flag, so a node once marked stays completed through later binds.
        if (hasValidCache()) {
            progress.setCompleted(true);
        }
        // Copies the server numbers into the node value because the click handlers read the node,
        // not this bean, for progress, play time and video id.
        progress.setProgress(sRate);
        progress.setPlayTime(sPayTime);
        progress.setIsMakeOut(isMake);
        progress.setVedioId(vedioId);
        progress.setPlayStatus(playStatus);

        // Shows the action icons and hides the loading bar once data is present.
        acContentView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        //父节点有没有下一个兄弟
        if (!node.getParent().isLastChild()) {
            vLine.setVisibility(View.VISIBLE);
        } else {
            vLine.setVisibility(View.INVISIBLE);
        }

        // In selection mode the checkbox stays hidden but keeps its layout space (INVISIBLE);
        // otherwise GONE removes it from layout.
        if (item.isItemSelectable()) {
            checkBox.setVisibility(View.INVISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        //课件
        ivGo2Video.setOnClickListener(new GoVideoClickListener(this, selectable, node));

        // Both conditional icons first get shared no-op listeners, so if the same view is bound
        // again with a flag now off, the enabling listener from the earlier bind is replaced.
        ivGo2Exercises.setOnClickListener(NoOpClickListener.instance);

        ivGo2Summarize.setOnClickListener(NoOpSummaryClickListener.instance);

        //playStatus=1 exercise enable
        if (1 == playStatus) {
            // Example: playStatus 1 shows the enabled icon and wires GoExercisesClickListener; 0
            // or any other value keeps the disabled icon and the no-op listener.
            ivGo2Exercises.setImageResource(R.drawable.ex_icon_go2exercises_enable);
            ivGo2Exercises.setOnClickListener(
                    new GoExercisesClickListener(this, selectable, node));
        } else {
            ivGo2Exercises.setImageResource(R.drawable.ex_icon_go2exercises_unable);
        }

        //isMakeOut=1 summary enable
        if (1 == isMake) {
            ivGo2Summarize.setImageResource(R.drawable.ex_icon_go2summarize_enable);
            ivGo2Summarize.setOnClickListener(new GoSummarizeClickListener(this, selectable, node));
        } else {
            ivGo2Summarize.setImageResource(R.drawable.ex_icon_go2summarize_unable);
        }

    }

    /**
     * Video icon handler; in selection mode the click does nothing, otherwise it launches the
     * player through openSummary.
     */
    final void handleVideoClick(boolean selectable, TreeNode<KnowledgeVideoProgress> node, View view) {
        if (!selectable) {
            openSummary(node);
        }
    }

    /**
     * Empty bodies used by NoOpClickListener and NoOpSummaryClickListener, so a disabled icon
     * consumes the click with no effect.
     */
    static final void ignoreClick(View view) {
    }

    static final void ignoreSummaryClick(View view) {
    }

    /**
     * Exercises icon handler; outside selection mode it opens ExercisesActivity through
     * openExercises.
     */
    final void handleExercisesClick(boolean selectable, TreeNode<KnowledgeVideoProgress> node, View view) {
        if (!selectable) {
            openExercises(node);
        }
    }

    /**
     * Summarize icon handler; outside selection mode it routes to the summary page through
     * openVideo.
     */
    final void handleSummaryClick(boolean selectable, TreeNode<KnowledgeVideoProgress> node, View view) {
        if (!selectable) {
            openVideo(node);
        }
    }

    /**
     * Writes the loaded bean twice: as a KnowledgeDbBean keyed by knowledge id and user id for
     * getLocalSource, and as a VideoDownBean carrying the tree path and version. Needs getData()
     * to be non-null and four ancestors above the item node.
     */
    @Override
    public void saveToCache() {
        int knowledgeId = getKnowledgeId2();
        knowledgeStudyRateBean data = getData();
        KnowledgeDbBean dbBean = data.parse2KnowledgeDbBean();

        // The user id defaults to "0". The subscription is disposed right after subscribe, so the
        // id changes only if the user state emits during subscribe. getLocalSource uses the same
        // default, so rows saved with no user are found again with none.
        AtomicReference<String> useId = new AtomicReference<>("0");
        AppInitializer.getInstance().getComponent().environment().currentUserType().observe()
                .filter((Predicate<UserState>) UserState::isNotNull)
                .map(UserTypeCastFunction.create(User.class))
                .subscribe((Consumer<User>) user -> {
                    useId.set(user.getUserId());
                }).dispose();
        dbBean.setKnowledgeId(knowledgeId);
        dbBean.setUserId(useId.get());
        exerciseDao.insert(dbBean);

        // Walking up the tree, node2 is the point whose PointData gives the title, node3 the
        // lesson, node4 the chapter and node5 the grade.
        TreeNode node2 = ((KnowledgeTreeItem) getRequest()).getTreeNode().getParent();
        TreeNode node3 = node2.getParent();
        TreeNode node4 = node3.getParent();
        TreeNode node5 = node4.getParent();

        // The version id defaults to 1 and is overwritten only if the config stream emits during
        // subscribe. For example, versionId 7 in the config makes curClass "7"; with no config it
        // stays "1".
        AtomicInteger atomicInteger = new AtomicInteger(1);

        AppInitializer.getInstance().getComponent().environment().currentConfigType().observe()
                .filter((Predicate<ConfigState>) ConfigState::isNotNull).map(o -> ((AppConfig) o))
                .subscribe((Consumer<AppConfig>) appConfig -> {
                    atomicInteger.set(appConfig.getmVersionInfo().versionId);
                }).dispose();

        String key = data.getVedioId();
        String imageUrl = data.getKnowledgeImage();
        int progress = data.getProgress();
        int playTime = data.getPlayTime();

        // The version id is stored in the video bean's curClass field.
        String curClass = String.valueOf(atomicInteger.get());
        String curLessionId = node3.getValueId();
        String curChapter = node4.getValueId();
        String curGrade = node5.getValueId();

        PointData pointData = (PointData) node2.getValue();
        String knowledgeName = pointData.getTitle();

        VideoDownBean bean = new VideoDownBean();
        bean.setVideoId(key);
        bean.setKnowledgeId(String.valueOf(knowledgeId));
        bean.setImageUrl(imageUrl);
        bean.setKnowedgeName(knowledgeName);

        bean.setCurChapter(curChapter);
        bean.setCurClass(curClass);
        bean.setCurGrade(curGrade);
        bean.setCurLessonId(curLessionId);
        bean.setPlayTime(playTime);
        bean.setProgress(progress);


        if (videoDao == null)
            videoDao = VideoDatabase.getInstance(AppInitializer.getInstance().getApplication()).videoDao();
        videoDao.insert(bean);
    }

    @Override
    public Flowable<knowledgeStudyRateBean> getNetworkSource() {
        // The task key is sent as collectId, and the BaseResponse wrapper is dropped so downstream
        // sees only the bean.
        return ExerciseApiHolder.getInstance().getApi().getKnowledgeStudyRate(getKey()).map(r -> r.getData());
    }

    @Override
    public Flowable<knowledgeStudyRateBean> getLocalSource() {
        AtomicReference<String> useId = new AtomicReference<>("0");
        AppInitializer.getInstance().getComponent().environment().currentUserType().observe()
                .filter((Predicate<UserState>) UserState::isNotNull)
                .map(ConfigTypeCastFunction.create(User.class))
                .subscribe((Consumer<User>) user -> {
                    useId.set(user.getUserId());
                }).dispose();

        int knowledgeId = getKnowledgeId2();
        // Each stored row found for this knowledge id and user id is turned back into the network
        // bean type, so both sources emit the same type.
        return exerciseDao.findByKnowledgeIdAndUserId(knowledgeId, useId.get()).toFlowable().flatMap(bean -> Flowable.just(bean.parse2knowledgeStudyRateBean()));
    }

    /**
     * True only for non-null data that also reports isNotNull, which is what attachView's
     * unguarded reads need.
     */
    @Override
    public boolean isViewAttachable() {
        knowledgeStudyRateBean data = getData();
        return data != null && data.isNotNull();
    }

    /**
     * Valid means present and finished: isMakeOut and playStatus must both equal 1, so for example
     * 1 and 0 gives false.
     */
    @Override
    public boolean hasValidCache() {
        knowledgeStudyRateBean rate = getData();
        boolean cacheValid = rate != null && rate.isNotNull();
        return cacheValid
                && rate.getIsMakeOut() == 1
                && rate.getPlayStatus() == 1;
    }

    /**
     * Upgrade-only merge of the local flags into the fresh bean. Local playStatus 1 with network 0
     * becomes 1, and local 0 with network 1 stays 1, so the network never lowers either flag.
     * getData() must be non-null when this runs.
     */
    @Override
    public void onDataLoaded(knowledgeStudyRateBean netData) {
        knowledgeStudyRateBean localData = getData();
        if (netData.getPlayStatus() != 1 && localData.getPlayStatus() == 1) {
            netData.setPlayStatus(1);
        }

        if (netData.getIsMakeOut() != 1 && localData.getIsMakeOut() == 1) {
            netData.setIsMakeOut(1);
        }
    }

    /**
     * Builds a VIEW intent to the video player with the node's progress, play time and tree ids,
     * starts it, and then logs an analytics event.
     */
    private void openSummary(TreeNode<KnowledgeVideoProgress> node) {
        KnowledgeVideoProgress progress = node.getValue();
        Intent intent;

        TreeNode node2 = node.getParent();

        String knowledgeId = String.valueOf(progress.getKnowledgeId());
        String videoId = progress.getVedioId();

        // Shows a short toast and launches nothing when either id is null or empty.
        if (TextUtils.isEmpty(knowledgeId) || TextUtils.isEmpty(videoId)) {
            com.blankj.utilcode.util.ToastUtils.showShort("数据异常");
            return;
        }

        TreeNode node3 = node2.getParent();
        TreeNode node4 = node3.getParent();
        TreeNode node5 = node4.getParent();
        int sRate = progress.getProgress();
        int sPayTime = progress.getPlayTime();

        String curLessonId = node3.getValueId();
        String curChapterId = node4.getValueId();
        String curGradeId = node5.getValueId();


        PointData pointData = (PointData) node2.getValue();
        //课程名称
        String courseName = pointData.getTitle();

        // Same dispose-after-subscribe read as in saveToCache: the version stays 1 unless the
        // config emits during subscribe.
        AtomicInteger atomicInteger = new AtomicInteger(1);

        AppInitializer.getInstance().getComponent().environment().currentConfigType().observe()
                .filter((Predicate<ConfigState>) ConfigState::isNotNull).map(o -> ((AppConfig) o))
                .subscribe((Consumer<AppConfig>) appConfig -> {
                    atomicInteger.set(appConfig.getmVersionInfo().versionId);
                }).dispose();

        String curVersionId = String.valueOf(atomicInteger.get());

        // The URI combines the landvideo scheme with a host built from the package name plus a
        // fixed suffix, so it goes to whichever activity declares that scheme and host.
        Uri uri = Uri.parse("landvideo" + "://" +
                AppInitializer.getInstance().getApplication().getPackageName() + ".duiavideo");
        intent = new Intent(Intent.ACTION_VIEW, uri);

        intent.putExtra("lectureId", knowledgeId);
        // Integer.valueOf needs videoId to be a decimal integer; any other text throws
        // NumberFormatException before the activity starts.
        intent.putExtra("courseId", Integer.valueOf(videoId));
        intent.putExtra("isCacheVideo", false);
        intent.putExtra("isK12", true);
        intent.putExtra("progress", sRate);
        intent.putExtra("watchProgress", sPayTime);

        intent.putExtra("VersionId", curVersionId);
        intent.putExtra("GradeId", curGradeId);
        intent.putExtra("ChapterId", curChapterId);

        intent.putExtra("LessonId", curLessonId);
        intent.putExtra("courseName", courseName);
        com.blankj.utilcode.util.ActivityUtils.startActivity(intent);

        Analytics.logEvent("knowledge_point_go_clicktimes");

    }

    /**
     * Routes to ExercisesActivity with the version, grade, chapter and lesson ids, the point's
     * title, and the knowledge id as an int extra named KnowledgeId.
     */
    private void openExercises(TreeNode<KnowledgeVideoProgress> node) {
        TreeNode node2 = node.getParent();
        TreeNode node3 = node2.getParent();
        TreeNode node4 = node3.getParent();
        TreeNode node5 = node4.getParent();

        PointData pointData = (PointData) node2.getValue();
        //课程名称
        String title = pointData.getTitle();
        int knowledgeId = node.getValue().getKnowledgeId();
        String curLessonId = node3.getValueId();
        String curChapterId = node4.getValueId();
        String curGradeId = node5.getValueId();
        AtomicInteger atomicInteger = new AtomicInteger(1);

        AppInitializer.getInstance().getComponent().environment().currentConfigType().observe()
                .filter((Predicate<ConfigState>) ConfigState::isNotNull).map(o -> ((AppConfig) o))
                .subscribe((Consumer<AppConfig>) appConfig -> {
                    atomicInteger.set(appConfig.getmVersionInfo().versionId);
                }).dispose();
        String curVersionId = String.valueOf(atomicInteger.get());
        ARouter.getInstance()
                .build("/exercises/ExercisesActivity")
                .withString("versionId", curVersionId)
                .withString("gradeId", curGradeId)
                .withString("chapterId", curChapterId)
                .withString("lessonId", curLessonId)
                .withString("title", title)
                .withInt("KnowledgeId", knowledgeId)
                .navigation();
    }

    /**
     * Routes to SummaryPageActivity with the same ids, but passes the knowledge id as a String
     * under the lowercase key knowledgeId, unlike openExercises.
     */
    private void openVideo(TreeNode<KnowledgeVideoProgress> node) {
        TreeNode node2 = node.getParent();
        TreeNode node3 = node2.getParent();
        TreeNode node4 = node3.getParent();
        TreeNode node5 = node4.getParent();

        PointData pointData = (PointData) node2.getValue();
        //课程名称
        String title = pointData.getTitle();
        int knowledgeId = node.getValue().getKnowledgeId();
        String curLessonId = node3.getValueId();
        String curChapterId = node4.getValueId();
        String curGradeId = node5.getValueId();
        AtomicInteger atomicInteger = new AtomicInteger(1);

        AppInitializer.getInstance().getComponent().environment().currentConfigType().observe()
                .filter((Predicate<ConfigState>) ConfigState::isNotNull).map(o -> ((AppConfig) o))
                .subscribe((Consumer<AppConfig>) appConfig -> {
                    atomicInteger.set(appConfig.getmVersionInfo().versionId);
                }).dispose();
        String curVersionId = String.valueOf(atomicInteger.get());
        ARouter.getInstance()
                .build("/exercises/SummaryPageActivity")
                .withString("versionId", curVersionId)
                .withString("gradeId", curGradeId)
                .withString("chapterId", curChapterId)
                .withString("lessonId", curLessonId)
                .withString("knowledgeId", String.valueOf(knowledgeId))
                .withString("title", title)
                .navigation();
    }

    /**
     * Reads the knowledge id from the request's tree node value, not from getData(), so it does
     * not depend on loaded data.
     */
    private int getKnowledgeId2() {
        KnowledgeTreeItem item = (KnowledgeTreeItem) getRequest();
        TreeNode<KnowledgeVideoProgress> node = item.getTreeNode();
        KnowledgeVideoProgress progress = node.getValue();
        return progress.getKnowledgeId();
    }
}
