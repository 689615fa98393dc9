/*
 * Fetches exercise records for a token and passes along the version id taken from the current app
 * config.
 */
package com.lormevio.app_exercises.viewmodel;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_exercises.bean.record.RecordGrade;
import com.lormevio.app_exercises.repository.ExerciseListRepository;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.model.ConfigState;
import com.lormevio.lib_core.resource.Resource;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordVewModel extends BasicViewModel {
    private ExerciseListRepository repository;
    /**
     * Starts at 1 and is overwritten each time a non-null config arrives; the AtomicInteger
     * carries those writes from the subscription to fetchRecords.
     */
    private AtomicInteger versionId;

    public RecordVewModel() {
        this.versionId = new AtomicInteger(1);
        this.repository = new ExerciseListRepository(environment.tikuRetrofit());
        // The subscription is kept through addDisposable, so fetchRecords uses the latest version
        // id seen, or 1 if none has arrived.
        addDisposable(
                environment.currentConfigType().observe()
                        .filter((Predicate<ConfigState>) p1 -> p1.isNotNull())
                        .map(p1 -> (AppConfig) p1)
                        .subscribe((Consumer<AppConfig>) config -> versionId.set(config.getmVersionInfo().versionId))
        );
    }

    public LiveData<Resource<List<RecordGrade>>> fetchRecords(String dotoken) {
        // The version id is sent as its decimal string, so 1 becomes "1".
        return repository.loadExerciseList(dotoken, String.valueOf(versionId.get()));
    }
}
