package com.lormevio.math.viewmodel;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.AppUtils;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.bean.LearningSelection;
import com.lormevio.lib_core.bean.PositionConfig;
import com.lormevio.lib_core.bean.UnreadCount;
import com.lormevio.lib_core.entity.ApiBody;
import com.lormevio.lib_core.resource.NetworkBoundCodeResource;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.model.ConfigState;
import com.lormevio.lib_core.model.User;
import com.lormevio.lib_core.model.UserState;
import com.lormevio.math.api.ErrorTargetApi;
import com.lormevio.math.bean.PositionInfoResponse;
import com.lormevio.math.fragment.LessonUtils;
import com.lormevio.math.repository.PositionRepository;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

@NBSInstrumented
public class MainViewModel extends BasicViewModel {

    public MutableLiveData<PositionConfig> tabIcons = new MutableLiveData<>();

    public MutableLiveData<Integer> unreadBadge = new MutableLiveData<>();

    PositionRepository configRepository;

    ErrorTargetApi tikuApi;

    public LearningSelection versionInfo;


    public MainViewModel() {
        configRepository = new PositionRepository(environment.fudaoRetrofit());
        tikuApi = environment.tikuRetrofit().create(ErrorTargetApi.class);
        versionInfo = loadVersionInfo();
    }

    @SuppressLint("CheckResult")
    public LearningSelection loadVersionInfo() {
        AtomicReference<AppConfig> atomicConfig = new AtomicReference<>();
        addDisposable(environment.currentConfigType()
                .observe().filter(ConfigState::isNotNull)
                .map(AppConfig.class::cast)
                .subscribe(config -> atomicConfig.set(config)));

        AppConfig configuration = atomicConfig.get();
        if (configuration != null && configuration.getmVersionInfo() != null) {
            return configuration.getmVersionInfo();
        } else {
            return new LearningSelection();
        }
    }

    @SuppressLint("CheckResult")
    private void saveProductConfig(PositionConfig config) {
        AtomicReference<AppConfig> atomicConfig = new AtomicReference<>();
        addDisposable(environment.currentConfigType()
                .observe().filter(ConfigState::isNotNull)
                .map(AppConfig.class::cast)
                .subscribe(appConfig -> atomicConfig.set(appConfig)));

        AppConfig configuration = atomicConfig.get();

        if (configuration == null) {
            configuration = new AppConfig();
        }
        configuration.setmProductMainConfigure(config);

        environment.currentConfigType().update(configuration);
    }

    @SuppressLint("CheckResult")
    public void loadTabIcons() {
        AtomicReference<AppConfig> atomicConfig = new AtomicReference<>();

        addDisposable(environment.currentConfigType()
                .observe().filter(ConfigState::isNotNull)
                .map(AppConfig.class::cast)
                .subscribe(appConfig -> atomicConfig.set(appConfig)));

        AppConfig configuration = atomicConfig.get();
        if (configuration != null) {
            if (configuration.getmProductMainConfigure() != null &&
                    configuration.getmProductMainConfigure().positionConfigureList != null &&
                    configuration.getmProductMainConfigure().positionConfigureList.size() > 0) {
                tabIcons.setValue(configuration.getmProductMainConfigure());
                fetchTabConfig(0, "APPTABICON", false);
            } else {
                loadTabIconsFromAsset();
                fetchTabConfig(0, "APPTABICON", true);
            }
        } else {
            loadTabIconsFromAsset();
            fetchTabConfig(0, "APPTABICON", true);
        }

    }

    public void loadTabIconsFromAsset() {
        String json = LessonUtils.readAssetText(AppInitializer.getInstance().getApplication(), "tabicon.json");
        Gson gson = new Gson();
        PositionInfoResponse response = (PositionInfoResponse) (!(gson instanceof Gson)
                ? gson.fromJson(json, PositionInfoResponse.class)
                : NBSGsonInstrumentation.fromJson((Gson) gson, json, PositionInfoResponse.class));
        if (response != null && response.data != null) {
            tabIcons.setValue(response.data);
        }

    }

    public void fetchTabConfig(int cityId, String key, final boolean update) {
        long timeStamp = Long.parseLong(AppUtils.getAppVersionName().replace(".", ""));
        configRepository.getPositionInfo(cityId, timeStamp, key).observeForever(new ResultObserver<BaseResponse<PositionConfig>>() {
            @Override
            public void onSuccess(BaseResponse<PositionConfig> positionConfigApiResponse) {
                if (positionConfigApiResponse != null) {
                    if (positionConfigApiResponse.getState() == 200) {
                        saveProductConfig(positionConfigApiResponse.getData());
                        if (update) {
                            tabIcons.setValue(positionConfigApiResponse.getData());
                        }
                    }
                }
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onNetError(String msg) {

            }

            @Override
            public void onApiError(String msg) {

            }
        });
    }


    public LiveData<Resource<BaseResponse<PositionConfig>>> queryTabConfig(int cityId, String key) {
        long timeStamp = Long.parseLong(AppUtils.getAppVersionName().replace(".", ""));
        return configRepository.getPositionInfo(cityId, timeStamp, key);
    }

    public void refreshUnreadBadge() {
        addDisposable(environment.currentUserType().observe()
                .filter(UserState::isNotNull)
                .map(userState -> (User) userState)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        updateBadge((User) o);
                    }

                    public void updateBadge(User user) throws Exception {
                        if (user.getUnReadMessage() > 0 || user.getErrorCount() > 0) {
                            unreadBadge.setValue(1);
                        } else {
                            unreadBadge.setValue(0);
                        }
                    }
                }));
    }

    public void updateErrorCount() {
        queryMessages("G", versionInfo.versionId).observeForever(new ResultObserver<Integer>() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(Integer integer) {

                //更新本地Error
                AtomicReference<User> atomicUser = new AtomicReference<>();

                addDisposable(environment.currentUserType().observe()
                        .filter(UserState::isNotNull)
                        .map(userState -> (User) userState)
                        .subscribe(user -> atomicUser.set(user)));

                User currentUser = atomicUser.get();

                if (currentUser != null) {
                    currentUser.setErrorCount(integer);
                    environment.currentUserType().update(currentUser);

                    if (currentUser.getUnReadMessage() > 0 || currentUser.getErrorCount() > 0) {
                        unreadBadge.setValue(1);
                    } else {
                        unreadBadge.setValue(0);
                    }
                }


            }
        });
    }

    public LiveData<Resource<Integer>> queryMessages(String type, long id) {
        return new NetworkBoundCodeResource<Integer, ApiBody<Integer>>() {


            @NotNull
            @Override
            protected LiveData<ApiResponse<ApiBody<Integer>>> createCall() {
                HashMap<String, Object> paramsMap = new HashMap<>(2);
                paramsMap.put("type", type);
                paramsMap.put("id", id);
                return tikuApi.submitErrorTarget(paramsMap);
            }


        }.getResult();
    }

    public void fetchUnreadMessages() {
        configRepository.hasNewMessage().observeForever(new ResultObserver<BaseResponse<UnreadCount>>() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(BaseResponse<UnreadCount> response) {
                if (response != null) {
                    if (response.getState() == 200 && response.getData() != null) {

                        //更新本地User
                        AtomicReference<User> atomicUser = new AtomicReference<>();

                        addDisposable(environment.currentUserType().observe()
                                .filter(UserState::isNotNull)
                                .map(userState -> (User) userState)
                                .subscribe(user -> atomicUser.set(user)));

                        User currentUser = atomicUser.get();
                        if (currentUser == null) {
                            currentUser = new User();
                        }
                        currentUser.setUnReadMessage(response.getData().unread);

                        environment.currentUserType().update(currentUser);
                        if (currentUser.getUnReadMessage() > 0 || currentUser.getErrorCount() > 0) {
                            unreadBadge.setValue(1);
                        } else {
                            unreadBadge.setValue(0);
                        }

                    }
                }
            }


        });
    }

    public String getFudaoHost() {
        return environment.hostEnv().fudao;
    }
}
