/*
 * Computes a year-month-day string once at construction, preferring the app config's time over
 * device time, and creates an exercise-time repository; it has no methods beyond the constructor.
 */
package com.lormevio.app_exercises.viewmodel;

import com.blankj.utilcode.util.TimeUtils;
import com.lormevio.app_exercises.repository.UserExerciseTimeRepository;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.model.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class ExercisesTimeMonthViewModel extends BasicViewModel {

    private String date;

    private UserExerciseTimeRepository repository;

    public ExercisesTimeMonthViewModel() {
        repository = new UserExerciseTimeRepository(environment.fudaoRetrofit());

        // Device time is the fallback; the config time replaces it only if the config stream emits
        // during the immediately disposed subscription.
        AtomicLong date = new AtomicLong(0);
        date.set(System.currentTimeMillis());

        environment.currentConfigType().observe()
                .filter(c -> c.isNotNull())
                .map(AppConfig.class::cast)
                .subscribe(appConfig -> {date.set(appConfig.currentTimeMillis());})
                .dispose();

        this.date = TimeUtils.millis2String(date.get(), new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));

    }

}
