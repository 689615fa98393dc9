/*
 * Reads the current app config and user from the environment's streams and loads poster info
 * through PosterRepository. versionInfo and userInfo are captured once, in the constructor.
 * versionInfo falls back to an empty LearningSelection when no config with version info is
 * available at that moment.
 */
package com.lormevio.app_exercises.viewmodel;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;

import com.lormevio.app_exercises.bean.PosterInfoBean;
import com.lormevio.app_exercises.repository.PosterRepository;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.bean.LearningSelection;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.model.ConfigState;
import com.lormevio.lib_core.model.User;
import com.lormevio.lib_core.model.UserState;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.bean.BaseResponse;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 海报vm
 */
public class PosterViewModel extends BasicViewModel {

    private PosterRepository repository;

    public User userInfo;

    public LearningSelection versionInfo;

    public PosterViewModel() {
        this.repository = new PosterRepository(environment.fudaoRetrofit());
        // versionInfo is read before observeUser runs, and both keep only values the streams
        // deliver during subscribe.
        this.versionInfo = loadVersionInfo();
        observeUser();
    }

    @SuppressLint("CheckResult")
    public LearningSelection loadVersionInfo() {
        // The lambda stores into reference, and reference is read right after subscribe. So only a
        // config delivered synchronously during subscribe is returned. Later configs still update
        // reference through the kept subscription, but they do not change versionInfo.
        AtomicReference<AppConfig> reference = new AtomicReference<>();
        addDisposable(
                environment.currentConfigType().observe()
                        .filter((Predicate<ConfigState>) ConfigState::isNotNull)
                        .map((Function<ConfigState, AppConfig>) AppConfig.class::cast)
                        .subscribe((Consumer<AppConfig>) config -> reference.set(config))
        );
        AppConfig appConfig = reference.get();
        if (appConfig != null && appConfig.getmVersionInfo() != null) {
            return appConfig.getmVersionInfo();
        } else {
            return new LearningSelection();
        }
    }

    public void observeUser() {
        // The subscription is disposed as soon as subscribe returns, so userInfo only receives a
        // user emitted during subscribe and stays null otherwise.
        environment.currentUserType().observe()
                .filter((Predicate<UserState>) UserState::isNotNull)
                .map((Function<UserState, User>) User.class::cast)
                .subscribe((Consumer<User>) user -> userInfo = user)
                .dispose();
    }

    /**
     * 获取海报信息
     */
    public LiveData<Resource<BaseResponse<PosterInfoBean>>> getPosterInfos() {
        return repository.loadPoster();
    }
}
