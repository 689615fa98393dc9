package com.lormevio.app_exercises.viewmodel;

import com.lormevio.app_exercises.bean.KnowledgeDbBean;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.api.ApiRepository;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.entity.LectureProgress;
import com.lormevio.lib_core.model.User;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;

import io.reactivex.i.a_2;
import io.reactivex.i.b_2;

import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds toggle, checked and visibility state for the collect screen across three display states.
 * It also turns lecture progress events into knowledge updates.
 */
public class CollectViewModel extends BasicViewModel {

    private a_2<Boolean> firstToggleSubject;
    private a_2<Boolean> secondToggleSubject;

    private a_2<Boolean> firstCheckedSubject;
    private a_2<Boolean> secondCheckedSubject;

    private a_2<Boolean> firstEnabled;
    private a_2<Boolean> secondEnabledSubject;

    private a_2<Boolean> secondEnabled;

    private a_2<Boolean> thirdEnabled;
    private a_2<Boolean> fourthEnabled;
    private a_2<Boolean> fifthEnabled;
    private a_2<Boolean> finishedSubject;

    private b_2<Object> refreshSubject;

    private b_2<Object> stateOneSubject;
    private b_2<Object> stateTwoSubject;
    private b_2<Object> stateThreeSubject;

    private b_2<Boolean> leftVisibility;
    private b_2<Boolean> rightVisibility;
    private b_2<Boolean> middleVisibility;

    private b_2<KnowledgeDbBean> knowledgeUpdateSubject;

    public CollectViewModel() {

        EventBus.getDefault().a(this);

        firstToggleSubject = a_2.i();
        secondToggleSubject = a_2.i();

        firstCheckedSubject = a_2.i();
        secondCheckedSubject = a_2.i();

        firstEnabled = a_2.i();
        secondEnabledSubject = a_2.i();

        secondEnabled = a_2.i();

        thirdEnabled = a_2.i();
        fourthEnabled = a_2.i();
        fifthEnabled = a_2.i();
        finishedSubject = a_2.i();

        refreshSubject = b_2.i();

        stateOneSubject = b_2.i();
        stateTwoSubject = b_2.i();
        stateThreeSubject = b_2.i();

        leftVisibility = b_2.i();
        rightVisibility = b_2.i();
        middleVisibility = b_2.i();

        knowledgeUpdateSubject = b_2.i();

        // Every subject read by the state handlers gets a starting value here, before those
        // handlers are set up below.
        firstToggleSubject.onNext(false);
        secondToggleSubject.onNext(false);
        finishedSubject.onNext(false);
        firstEnabled.onNext(false);
        secondEnabledSubject.onNext(false);
        secondEnabled.onNext(false);
        firstCheckedSubject.onNext(false);
        secondCheckedSubject.onNext(false);

        // These three are never changed after this. The right side therefore shows in states one
        // and three and hides in state two.
        thirdEnabled.onNext(true);
        fourthEnabled.onNext(false);
        fifthEnabled.onNext(true);

        // The first toggle feeds firstEnabled, which state one uses for the left side. The second
        // toggle feeds secondEnabled, used by state three.
        firstToggleSubject.c(isChecked -> {
            firstEnabled.onNext(isChecked);
        });

        secondToggleSubject.c(isChecked -> {
            secondEnabled.onNext(isChecked);
        });

        stateOneSubject.c(ignore -> {
            leftVisibility.onNext(firstEnabled.j());
            middleVisibility.onNext(firstCheckedSubject.j());
            rightVisibility.onNext(thirdEnabled.j());
            finishedSubject.onNext(false);
        });

        // State two is the only one that marks finished true. It leaves the middle visibility as
        // the previous state set it. Its left side reads secondEnabledSubject, which only ever
        // holds false.
        stateTwoSubject.c(ignore -> {
            leftVisibility.onNext(secondEnabledSubject.j());
            rightVisibility.onNext(fourthEnabled.j());
            finishedSubject.onNext(true);
        });

        stateThreeSubject.c(ignore -> {
            leftVisibility.onNext(secondEnabled.j());
            middleVisibility.onNext(secondCheckedSubject.j());
            rightVisibility.onNext(fifthEnabled.j());
            finishedSubject.onNext(false);
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        EventBus.getDefault().b(this);
    }

    /**
     * Runs on the main thread. The lecture id becomes the knowledge id and the course id goes into
     * the video id field. The watch time is uploaded with type 1, and the result is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(LectureProgress progress) {
        int progressInt = progress.getProgress();
        int videoId = progress.getLectureId();
        int courseId = progress.getCourseId();//课程id
        int watchTime = progress.getWatchProgress();
        int isFinish = progress.getIsFinish();

        /**
         * 得到userId
         */
        AtomicReference<String> userId = new AtomicReference<>("0");
        AppState.currentUserType()
                .b()
                .a(u -> u.isNotNull())
                .b(User.class::cast)
                .c(user -> userId.set(user.getUserId()))
                .dispose();

        KnowledgeDbBean collectRecordsBean = new KnowledgeDbBean();
        collectRecordsBean.setUserId(userId.get());
        collectRecordsBean.setKnowledgeId(videoId);
        collectRecordsBean.setVedioId(String.valueOf(courseId));
        collectRecordsBean.setProgress(progressInt);
        collectRecordsBean.setPlayTime(watchTime);
        collectRecordsBean.setPlayStatus(isFinish);
        getKnowledgeUpdates().onNext(collectRecordsBean);

        //上传统计时长
        new ApiRepository(AppInitializer.getInstance()
                .getComponent()
                .environment()
                .fudaoRetrofit()
        ).recordExerciseTime(1, progress.getWatchTime())
                .observeForever(new ResultObserver<BaseResponse<Object>>() {
                    @Override
                    public void onSuccess(BaseResponse<Object> data) {
                    }
                });
    }

    /**
     * Unchecking also flips the first checked state through toggleFirst, which already notifies
     * state one. In that case state one is notified twice.
     */
    public void setFirstChecked(boolean checked) {
        firstToggleSubject.onNext(checked);

        if (!checked) {
            toggleFirst();
        }
        notifyStateOne();
    }

    /**
     * Unchecking also flips the second checked state through toggleSecond, which already notifies
     * state three. In that case state three is notified twice.
     */
    public void setSecondChecked(boolean checked) {
        secondToggleSubject.onNext(checked);

        if (!checked) {
            toggleSecond();
        }
        notifyStateThree();
    }

    /**
     * Flips whatever value firstCheckedSubject currently holds, starting from the false seeded in
     * the constructor.
     */
    public void toggleFirst() {
        firstCheckedSubject.onNext(!firstCheckedSubject.j());
        notifyStateOne();
    }

    public void toggleSecond() {
        secondCheckedSubject.onNext(!secondCheckedSubject.j());
        notifyStateThree();
    }

    public void refresh() {
        refreshSubject.onNext(new Object());
    }

    public void notifyStateOne() {
        stateOneSubject.onNext(new Object());
    }

    public void notifyStateTwo() {
        stateTwoSubject.onNext(new Object());
    }

    public void notifyStateThree() {
        stateThreeSubject.onNext(new Object());
    }

    public b_2<Boolean> getLeftVisibility() {
        return leftVisibility;
    }

    public b_2<Boolean> getMiddleVisibility() {
        return middleVisibility;
    }

    public a_2<Boolean> getFirstChecked() {
        return firstCheckedSubject;
    }

    public a_2<Boolean> getSecondChecked() {
        return secondCheckedSubject;
    }

    public b_2<KnowledgeDbBean> getKnowledgeUpdates() {
        return knowledgeUpdateSubject;
    }

    public b_2<Boolean> getRightVisibility() {
        return rightVisibility;
    }

    public a_2<Boolean> getFinished() {
        return finishedSubject;
    }

    public b_2<Object> getRefresh() {
        return refreshSubject;
    }

}
