/*
 * Pages through the user's collected summaries ten rows at a time for the current app version, and
 * loads the records of a single summary. versionId follows the config stream through the
 * subscription made in the constructor, while page is plain state changed only by getSummaries and
 * nextPage.
 */
package com.lormevio.app_exercises.viewmodel;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_exercises.bean.CollectSummaryBean;
import com.lormevio.app_exercises.repository.SummaryRepository;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.bean.BaseResponse;

import java.util.concurrent.atomic.AtomicInteger;

public class CollectSummaryViewModel extends BasicViewModel {

    /**
     * nextPage() advances this. getSummaries always asks for page 1 and resets it to 1.
     */
    private int page;

    private AtomicInteger versionId;

    private final SummaryRepository repository;

    public CollectSummaryViewModel() {
        page = 1;
        versionId = new AtomicInteger(1);
        repository = new SummaryRepository(environment.fudaoRetrofit(), environment.tikuRetrofit());
        addDisposable(environment.currentConfigType().observe()
                .filter(s -> s.isNotNull())
                .map(config -> (AppConfig) config)
                .filter(appConfig -> appConfig.getmVersionInfo() != null)
                .subscribe(appConfig -> {
                    versionId.set(appConfig.getmVersionInfo().versionId);
                })
        );
    }

    private LiveData<Resource<CollectSummaryBean>> loadSummaries(int page, int rows) {
        // Reads versionId at call time, so a config update between calls changes the version used
        // for the next page.
        return repository.loadCollectSummary(page, rows, versionId.get());
    }

    public LiveData<Resource<CollectSummaryBean>> getSummaries() {
        page = 1;
        return loadSummaries(1, 10);
    }

    public LiveData<Resource<CollectSummaryBean>> getNextPageSummaries() {
        // Does not advance page itself: right after getSummaries this asks for page 2, and only
        // once nextPage has run does the next call ask for page 3.
        return loadSummaries(page + 1, 10);
    }

    public void nextPage() {
        page++;
    }

    public LiveData<Resource<BaseResponse>> getSummaryDetail(String kmSummaryId) {
        return repository.loadKnowledgeRecords(kmSummaryId);
    }

}
