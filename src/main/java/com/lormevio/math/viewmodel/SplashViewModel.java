/*
 * Runs two splash start-up tasks side by side: a server timestamp request and a short timer, each
 * reported through its own PublishSubject. A successful timestamp reply stores the gap between
 * local and server time in the stored AppConfig, and then bootResult emits true; both error paths
 * emit false. The timer emits one tick when it completes. hasSavedConfig tells whether an outline
 * tree is already saved in preferences.
 */
package com.lormevio.math.viewmodel;

import android.text.TextUtils;

import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.net.model.TimestampData;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.model.ConfigState;
import com.lormevio.math.repository.TimestampRepository;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class SplashViewModel extends BasicViewModel {
    private PublishSubject<Boolean> bootResultSubject = PublishSubject.create();
    private PublishSubject<Object> timerSubject = PublishSubject.create();
    private TimestampRepository oldApi;

    public SplashViewModel() {
        oldApi = new TimestampRepository(environment.oldRetrofit());
    }

    public PublishSubject<Boolean> getBootResult() {
        return bootResultSubject;
    }

    public PublishSubject<Object> getTimerTick() {
        return timerSubject;
    }

    /**
     * Subscribe to getBootResult and getTimerTick before calling this, since a PublishSubject does
     * not replay earlier emissions.
     */
    public void start() {
        fetchBootConfig();
        startTimer();
    }

    private void startTimer() {
        final int TOTAL = 3;
        // Emits 0, 1 and 2 at 0, 1 and 2 seconds and then completes. The tick therefore comes
        // about two seconds after start, from a background thread rather than the main thread.
        addDisposable(Flowable.intervalRange(0, TOTAL, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .doOnComplete(() -> timerSubject.onNext(new Object()))
                .subscribe());
    }

    private void fetchBootConfig() {
        oldApi.getTimestamp()
                .observeForever(new ResultObserver<TimestampData>() {
                    @Override
                    public void onSuccess(TimestampData response) {
                        // Example: a local time of 10,500 ms and a server time of 10,000 ms give
                        // 500. A zero server timestamp keeps the delay at 0.
                        long delay = 0;
                        if (0 != response.getTimestamp())
                            delay = System.currentTimeMillis() - response.getTimestamp();
                        recordBootTime(delay);
                        bootResultSubject.onNext(true);
                    }

                    @Override
                    public void onNetError(String error) {
                        bootResultSubject.onNext(false);
                    }

                    @Override
                    public void onApiError(String error) {
                        bootResultSubject.onNext(false);
                    }
                });
    }

    public void recordBootTime(long delay) {
        // Seeded with a new AppConfig so update never receives null; the delay goes into the
        // stored config, or into that default when no config is stored yet.
        AtomicReference<AppConfig> atomicReference = new AtomicReference<>(new AppConfig());
        addDisposable(environment.currentConfigType().observe()
                .filter(ConfigState::isNotNull)
                .map(AppConfig.class::cast)
                .subscribe(atomicReference::set));
        //将启动时间差记录入配置
        atomicReference.get().setBootTime(delay);
        environment.currentConfigType().update(atomicReference.get());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        oldApi = null;
    }

    /**
     * Checks the same preference that PracticeViewModel.saveConfig writes.
     */
    public boolean hasSavedConfig() {
        return !TextUtils.isEmpty(environment.preferenceTypeDelegate().getTeachMaterialTree().getValue());
    }
}
