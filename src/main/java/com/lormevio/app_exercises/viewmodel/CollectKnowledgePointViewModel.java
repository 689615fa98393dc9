/*
 * Backs knowledge-point collection: it fetches knowledge points and study records from the remote
 * repository and stores collected points locally through the same KnowledgeRepository. The
 * constructor subscribes to the app config stream so versionId follows the current version, and
 * getKnowledgePoints reads whatever value it holds at call time. collectKnowledgePoint merges a
 * stored record into the caller's bean, saves it and then fires updateSubject so observers can
 * reload. collectKnowledgePoints bulk-saves a list of ids for the current user.
 */
package com.lormevio.app_exercises.viewmodel;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_exercises.bean.KnowledgeDbBean;
import com.lormevio.app_exercises.bean.knowledge.KnowledgeBean;
import com.lormevio.app_exercises.repository.KnowledgeRepository;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.model.User;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.bean.BaseResponse;

import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class CollectKnowledgePointViewModel extends BasicViewModel {

    /**
     * Emits one placeholder object after each single-point save in collectKnowledgePoint; as a
     * PublishSubject it reaches only observers already subscribed at that moment.
     */
    PublishSubject<Object> updateSubject;

    private final KnowledgeRepository repository;

    /**
     * Starts at 1 so a request made before any config arrives still has a version; held in an
     * AtomicInteger so the config lambda can update it.
     */
    private AtomicInteger versionId;

    public CollectKnowledgePointViewModel() {
        updateSubject = PublishSubject.create();
        versionId = new AtomicInteger(1);
        repository = new KnowledgeRepository(environment.fudaoRetrofit());
        // The subscription goes to addDisposable so it is tied to this view model; configs that
        // are null or lack version info are skipped and leave the previous versionId in place.
        addDisposable(environment.currentConfigType().observe()
                .filter(s -> s.isNotNull())
                .map(config -> (AppConfig) config)
                .filter(appConfig -> appConfig.getmVersionInfo() != null)
                .subscribe(appConfig -> {
                    versionId.set(appConfig.getmVersionInfo().versionId);
                })
        );
    }

    public LiveData<Resource<KnowledgeBean>> getKnowledgePoints() {
        // Example: after a config with versionId 3 this requests "3"; with no config yet it
        // requests "1".
        return repository.loadExerciseInfo(String.valueOf(versionId.get()));
    }

    public LiveData<Resource<BaseResponse>> getKnowledgeInfo(String knowledgeId) {
        return repository.loadStudyRecord(knowledgeId, "1");
    }

    public void collectKnowledgePoint(KnowledgeDbBean knowledge) {
        // Runs on the io scheduler with no observeOn, so every callback below, including the
        // updateSubject emission, happens on a background thread.
        repository.queryKnowledge(knowledge.getKnowledgeId(), knowledge.getUserId())
                .toFlowable()
                .subscribeOn(Schedulers.io())
                .filter(knowledgeDbBean -> knowledgeDbBean.getPlayStatus() != 1)
                .subscribe((Subscriber) new Subscriber<KnowledgeDbBean>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requests everything at once; without a request the Flowable would
                        // deliver no record to onNext.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(KnowledgeDbBean knowledgeDbBean) {
                        updateFrom(knowledgeDbBean);
                    }

                    void updateFrom(KnowledgeDbBean src) {
                        knowledge.setExamStatus(src.getExamStatus());
                        knowledge.setKnowledgeImage(src.getKnowledgeImage());
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {
                        // Saving happens on completion rather than in onNext, so the bean is saved
                        // whether or not a stored record passed the filter; if the query signals
                        // an error instead, nothing is saved and no update is emitted.
                        saveKnowledgePoint(knowledge);
                        updateSubject.onNext(new Object());
                    }
                });
    }

    public void collectKnowledgePoints(List<Integer> list) {
        /**
         * 得到userId
         */
        AtomicReference<String> userId = new AtomicReference<>("0");
        environment.currentUserType().observe()
                .filter(u -> u.isNotNull())
                .map(User.class::cast)
                .subscribe(user -> userId.set(user.getUserId()))
                .dispose();
        // Each id becomes a bean carrying that id and the user id read above; every bean in one
        // call shares the same user id.
        Flowable.fromIterable(list)
                .map(integer -> {
                    KnowledgeDbBean knowledge = new KnowledgeDbBean();
                    knowledge.setKnowledgeId(integer);
                    knowledge.setUserId(userId.get());
                    return knowledge;
                })
                .toList()
                .filter(pointsList -> pointsList != null && pointsList.size() > 0)
                .subscribeOn(Schedulers.io())
                .subscribe(pointsList -> {
                    // Reached only for a non-empty list, because the filter above drops an empty
                    // one, so saveKnowledgeList never gets an empty array from here.
                    repository.saveKnowledgeList(pointsList.toArray(new KnowledgeDbBean[pointsList.size()]));
                });
    }

    public PublishSubject<Object> getUpdateSubject() {
        return updateSubject;
    }

    private void saveKnowledgePoint(KnowledgeDbBean knowledge) {
        repository.saveKnowledge(knowledge);
    }
}
