/*
 * Holds the summary page's ids and token, read from a Bundle, and a boolean flag kept in a
 * BehaviorSubject. fetchSummary uploads records with those ids and the flag, and fetchSummaryInfo
 * loads info by knowledgeId. loadArguments must run before either fetch, or the ids stay null.
 */
package com.lormevio.app_exercises.viewmodel;

import android.arch.lifecycle.LiveData;
import android.os.Bundle;

import com.lormevio.app_exercises.bean.SummaryInfo;
import com.lormevio.app_exercises.repository.SummaryRepository;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.resource.Resource;

import io.reactivex.subjects.BehaviorSubject;

public class SummaryPageViewModel extends BasicViewModel {
    /**
     * A BehaviorSubject keeps its latest value for getValue and for new subscribers.
     */
    private BehaviorSubject<Boolean> loadingSubject2;
    private SummaryRepository repository;
    public String title;
    public String chapterId;
    public String userToken;
    public String gradeId;
    public String knowledgeId;
    public String lessonId;
    public String versionId;

    public SummaryPageViewModel() {
        this.loadingSubject2 = BehaviorSubject.create();
        this.repository = new SummaryRepository(environment.fudaoRetrofit(), environment.tikuRetrofit());
        // Seeding false means getValue is never null, which toggleLoading and fetchSummary rely on
        // when they unbox it.
        loadingSubject2.onNext(false);
    }

    public void loadArguments(Bundle args) {
        // Missing keys leave the five ids null, while userdotoken and title default to empty
        // strings.
        this.versionId = args.getString("versionId");
        this.gradeId = args.getString("gradeId");
        this.chapterId = args.getString("chapterId");
        this.lessonId = args.getString("lessonId");
        this.knowledgeId = args.getString("knowledgeId");
        this.userToken = args.getString("userdotoken", "");
        this.title = args.getString("title", "");
    }

    public BehaviorSubject<Boolean> getLoadingSubject() {
        return loadingSubject2;
    }

    public void showLoading() {
        loadingSubject2.onNext(true);
    }

    public void hideLoading() {
        loadingSubject2.onNext(false);
    }

    public void toggleLoading() {
        // The new value is the opposite of what loadingSubject2.getValue() gives.
        loadingSubject2.onNext(!loadingSubject2.getValue());
    }

    public LiveData<Resource<String>> fetchSummary() {
        // checked comes from loadingSubject2.getValue(). True sends "0" and false sends "1".
        boolean checked = loadingSubject2.getValue();
        return repository.uploadRecords(versionId, gradeId, chapterId, lessonId, knowledgeId, "2", String.valueOf(checked ? 0 : 1));
    }

    public LiveData<Resource<SummaryInfo>> fetchSummaryInfo() {
        // Only knowledgeId is sent, so loadArguments must have set it.
        return repository.loadSummaryInfo(knowledgeId);
    }
}
