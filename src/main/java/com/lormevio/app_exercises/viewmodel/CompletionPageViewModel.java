/*
 * Loads a paper's completion page from the repository built on the tiku Retrofit, passing the
 * paper id, user id and type through unchanged; it keeps no state of its own.
 */
package com.lormevio.app_exercises.viewmodel;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_exercises.bean.CompletionPageBean;
import com.lormevio.app_exercises.repository.PaperRepository;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.resource.Resource;

public class CompletionPageViewModel extends BasicViewModel {

    private final PaperRepository repository;

    public CompletionPageViewModel() {
        repository = new PaperRepository(environment.tikuRetrofit());
    }

    public LiveData<Resource<CompletionPageBean>> getCompletionPage(String paperId, String userid, long type) {
        return repository.loadCompletionPage(paperId, userid, type);
    }

}
