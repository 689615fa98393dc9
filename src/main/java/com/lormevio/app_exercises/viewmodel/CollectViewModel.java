/*
 * Holds the toggle, checked and visibility state of a screen with three states, and turns
 * lecture-progress events from EventBus into knowledge updates. Boolean state lives in
 * BehaviorSubjects seeded in the constructor; each notifyState call copies a fixed set of those
 * values into the left, middle and right visibility subjects and finishedSubject. setFirstChecked
 * and toggleFirst drive state one, while setSecondChecked and toggleSecond drive state three. The
 * EventBus registration made in the constructor is removed in onCleared.
 */
package com.lormevio.app_exercises.viewmodel;

import com.lormevio.app_exercises.bean.KnowledgeDbBean;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.api.ApiRepository;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.entity.LectureProgress;
import com.lormevio.lib_core.model.User;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectViewModel extends BasicViewModel {

    private BehaviorSubject<Boolean> firstToggleSubject;
    private BehaviorSubject<Boolean> secondToggleSubject;

    private BehaviorSubject<Boolean> firstCheckedSubject;
    private BehaviorSubject<Boolean> secondCheckedSubject;

    /**
     * Mirrors firstToggleSubject through the subscription set up in the constructor; state one
     * shows it as left visibility.
     */
    private BehaviorSubject<Boolean> firstEnabled;
    /**
     * Seeded false and not written again in this class; state two reads it, unlike secondEnabled,
     * which follows secondToggleSubject.
     */
    private BehaviorSubject<Boolean> secondEnabledSubject;

    private BehaviorSubject<Boolean> secondEnabled;

    /**
     * thirdEnabled, fourthEnabled and fifthEnabled are seeded true, false and true and give the
     * right visibility for states one, two and three.
     */
    private BehaviorSubject<Boolean> thirdEnabled;
    private BehaviorSubject<Boolean> fourthEnabled;
    private BehaviorSubject<Boolean> fifthEnabled;
    private BehaviorSubject<Boolean> finishedSubject;

    private PublishSubject<Object> refreshSubject;

    private PublishSubject<Object> stateOneSubject;
    private PublishSubject<Object> stateTwoSubject;
    private PublishSubject<Object> stateThreeSubject;

    /**
     * These are PublishSubjects, so a view that subscribes after a notify call misses that value
     * until the next notify.
     */
    private PublishSubject<Boolean> leftVisibility;
    private PublishSubject<Boolean> rightVisibility;
    private PublishSubject<Boolean> middleVisibility;

    private PublishSubject<KnowledgeDbBean> knowledgeUpdateSubject;

    public CollectViewModel() {

        // Pairs with the unregister in onCleared; the event method below receives LectureProgress
        // only while registered.
        EventBus.getDefault().register(this);

        firstToggleSubject = BehaviorSubject.create();
        secondToggleSubject = BehaviorSubject.create();

        firstCheckedSubject = BehaviorSubject.create();
        secondCheckedSubject = BehaviorSubject.create();

        firstEnabled = BehaviorSubject.create();
        secondEnabledSubject = BehaviorSubject.create();

        secondEnabled = BehaviorSubject.create();

        thirdEnabled = BehaviorSubject.create();
        fourthEnabled = BehaviorSubject.create();
        fifthEnabled = BehaviorSubject.create();
        finishedSubject = BehaviorSubject.create();

        refreshSubject = PublishSubject.create();

        stateOneSubject = PublishSubject.create();
        stateTwoSubject = PublishSubject.create();
        stateThreeSubject = PublishSubject.create();

        leftVisibility = PublishSubject.create();
        rightVisibility = PublishSubject.create();
        middleVisibility = PublishSubject.create();

        knowledgeUpdateSubject = PublishSubject.create();

        // The seeds matter: toggleFirst and toggleSecond negate getValue(), which would be null
        // and fail on unboxing without an initial value, and the state handlers read these values
        // too.
        firstToggleSubject.onNext(false);
        secondToggleSubject.onNext(false);
        finishedSubject.onNext(false);
        firstEnabled.onNext(false);
        secondEnabledSubject.onNext(false);
        secondEnabled.onNext(false);
        firstCheckedSubject.onNext(false);
        secondCheckedSubject.onNext(false);

        thirdEnabled.onNext(true);
        fourthEnabled.onNext(false);
        fifthEnabled.onNext(true);

        firstToggleSubject.subscribe(isChecked -> {
            firstEnabled.onNext(isChecked);
        });

        secondToggleSubject.subscribe(isChecked -> {
            secondEnabled.onNext(isChecked);
        });

        // State one: left shows firstEnabled, middle shows firstChecked, right shows thirdEnabled,
        // and finished is cleared.
        stateOneSubject.subscribe(ignore -> {
            leftVisibility.onNext(firstEnabled.getValue());
            middleVisibility.onNext(firstCheckedSubject.getValue());
            rightVisibility.onNext(thirdEnabled.getValue());
            finishedSubject.onNext(false);
        });

        // State two leaves middle visibility unchanged and sets finished; left and right both get
        // false from their seeds.
        stateTwoSubject.subscribe(ignore -> {
            leftVisibility.onNext(secondEnabledSubject.getValue());
            rightVisibility.onNext(fourthEnabled.getValue());
            finishedSubject.onNext(true);
        });

        // State three: left shows secondEnabled, middle shows secondChecked, right shows
        // fifthEnabled, and finished is cleared.
        stateThreeSubject.subscribe(ignore -> {
            leftVisibility.onNext(secondEnabled.getValue());
            middleVisibility.onNext(secondCheckedSubject.getValue());
            rightVisibility.onNext(fifthEnabled.getValue());
            finishedSubject.onNext(false);
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(LectureProgress progress) {
        // The lecture id becomes the knowledge id, the course id is stored as a string video id,
        // watch progress becomes play time and the finish flag becomes play status.
        int progressInt = progress.getProgress();
        int videoId = progress.getLectureId();
        int courseId = progress.getCourseId();//课程id
        int watchTime = progress.getWatchProgress();
        int isFinish = progress.getIsFinish();

        /**
         * 得到userId
         */
        AtomicReference<String> userId = new AtomicReference<>("0");
        // userId stays "0" unless the user stream emits during subscribe, since the subscription
        // is disposed immediately.
        environment.currentUserType().observe()
                .filter(u -> u.isNotNull())
                .map(User.class::cast)
                .subscribe(user -> userId.set(user.getUserId()))
                .dispose();

        KnowledgeDbBean collectRecordsBean = new KnowledgeDbBean();
        collectRecordsBean.setUserId(userId.get());
        collectRecordsBean.setKnowledgeId(videoId);
        collectRecordsBean.setVedioId(String.valueOf(courseId));
        collectRecordsBean.setProgress(progressInt);
        collectRecordsBean.setPlayTime(watchTime);
        collectRecordsBean.setPlayStatus(isFinish);
        // Only observers already subscribed to knowledgeUpdateSubject receive this record.
        getKnowledgeUpdates().onNext(collectRecordsBean);

        //上传统计时长
        new ApiRepository(AppInitializer.getInstance()
                .getComponent()
                .environment()
                .fudaoRetrofit()
        ).recordExerciseTime(1, progress.getWatchTime())
                .observeForever(new ResultObserver<BaseResponse<Object>>() {
                    // Only success is handled and its body is empty, so the reply is not used; the
                    // time sent is getWatchTime, not the watch progress stored above.
                    @Override
                    public void onSuccess(BaseResponse<Object> data) {
                    }
                });
    }

    /**
     * Example: setFirstChecked(false) sets firstEnabled false, flips firstChecked through
     * toggleFirst and so pushes state one twice; setFirstChecked(true) pushes it once with
     * firstChecked unchanged.
     */
    public void setFirstChecked(boolean checked) {
        firstToggleSubject.onNext(checked);

        if (!checked) {
            toggleFirst();
        }
        notifyStateOne();
    }

    /**
     * Same pattern as setFirstChecked, applied to the second toggle and state three.
     */
    public void setSecondChecked(boolean checked) {
        secondToggleSubject.onNext(checked);

        if (!checked) {
            toggleSecond();
        }
        notifyStateThree();
    }

    public void toggleFirst() {
        firstCheckedSubject.onNext(!firstCheckedSubject.getValue());
        notifyStateOne();
    }

    public void toggleSecond() {
        secondCheckedSubject.onNext(!secondCheckedSubject.getValue());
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

    public PublishSubject<Boolean> getLeftVisibility() {
        return leftVisibility;
    }

    public PublishSubject<Boolean> getMiddleVisibility() {
        return middleVisibility;
    }

    public BehaviorSubject<Boolean> getFirstChecked() {
        return firstCheckedSubject;
    }

    public BehaviorSubject<Boolean> getSecondChecked() {
        return secondCheckedSubject;
    }

    public PublishSubject<KnowledgeDbBean> getKnowledgeUpdates() {
        return knowledgeUpdateSubject;
    }

    public PublishSubject<Boolean> getRightVisibility() {
        return rightVisibility;
    }

    public BehaviorSubject<Boolean> getFinished() {
        return finishedSubject;
    }

    public PublishSubject<Object> getRefresh() {
        return refreshSubject;
    }

}
