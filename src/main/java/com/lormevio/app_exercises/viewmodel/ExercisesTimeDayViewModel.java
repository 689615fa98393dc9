/*
 * Exposes a user's exercise-time query for a given time type and subject, plus a date string fixed
 * when the view model is built.
 */
package com.lormevio.app_exercises.viewmodel;

import android.arch.lifecycle.LiveData;

import com.blankj.utilcode.util.TimeUtils;
import com.lormevio.app_exercises.bean.UserExerciseTimeBean;
import com.lormevio.app_exercises.repository.UserExerciseTimeRepository;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.resource.Resource;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class ExercisesTimeDayViewModel extends BasicViewModel {

    private String date;

    private UserExerciseTimeRepository repository;

    public ExercisesTimeDayViewModel() {
        repository = new UserExerciseTimeRepository(environment.fudaoRetrofit());


        // An AtomicLong holds the time because the config lambda cannot reassign a local; it
        // starts at device time and is replaced only if the config stream emits during the
        // immediately disposed subscription.
        AtomicLong date = new AtomicLong(0);
        date.set(System.currentTimeMillis());

        environment.currentConfigType().observe()
                .filter(c -> c.isNotNull())
                .map(AppConfig.class::cast)
                .subscribe(appConfig -> {date.set(appConfig.currentTimeMillis());})
                .dispose();

        // Formats as year-month-day joined by hyphens in the default locale; the field is not
        // refreshed after construction.
        this.date = TimeUtils.millis2String(date.get(), new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
    }


    public LiveData<Resource<UserExerciseTimeBean>> loadUserExerciseTime(int timeType, String userId, int subjectId) {
        return repository.loadUserExerciseTime(timeType, userId, subjectId);
    }

    public String getDate() {
        return date;
    }
}
