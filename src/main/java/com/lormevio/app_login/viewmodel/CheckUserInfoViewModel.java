/*
 * Looks up whether a phone has an account and performs a third-party login for a phone and openId.
 * checkUserExist and checkPhoneExist call the same validatePhoneIsExist endpoint but report into
 * separate pairs, existState with existDone and phoneExistState with phoneCheckDone, so the two
 * checks never overwrite each other's results. loginWithCode calls thirdLoginWay; on state 200 it
 * logs the user in, copies the server's textbook selection into the shared AppConfig, runs
 * AddVideoChecker and then sets loginDone. Login failures are reported on phoneCheckDone, which
 * checkPhoneExist also uses.
 */
package com.lormevio.app_login.viewmodel;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.lormevio.app_login.api.UserApi;
import com.lormevio.app_login.model.AccountExistResult;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.bean.LearningSelection;
import com.lormevio.lib_core.bean.UserProfile;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.model.ConfigState;
import com.lormevio.lib_core.model.User;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.resource.NetworkOnlyResource;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.resource.ResultObserver;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public class CheckUserInfoViewModel extends BasicViewModel {

    /**
     * Holds the server's isExist value as given. It is written only for a 200 response with
     * non-null data, so any other outcome leaves the last value in place.
     */
    @SuppressLint("StaticFieldLeak")
    private MutableLiveData<Integer> existState = new MutableLiveData<>();
    /**
     * Receives 1 after every checkUserExist outcome, including a non-200 state, a null body and
     * network or API errors.
     */
    public MutableLiveData<Integer> existDone = new MutableLiveData<>();
    /**
     * Receives 1 after a successful login, or 1001 when the server answers with that state;
     * observers tell the two apart by value.
     */
    public MutableLiveData<Integer> loginDone = new MutableLiveData<>();
    /**
     * Receives 1 when checkPhoneExist finishes and also when loginWithCode fails, so an observer
     * of it sees both kinds of completion.
     */
    public MutableLiveData<Integer> phoneCheckDone = new MutableLiveData<>();
    public MutableLiveData<Integer> phoneExistState = new MutableLiveData<>();

    private UserApi userApi;

    public CheckUserInfoViewModel() {
        userApi = environment.fudaoRetrofit().create(UserApi.class);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public void checkUserExist(String phone ){

        // Unlike the login, these checks leave onLoading empty and never call emitProgress.
        requestUserExist(phone).observeForever(new ResultObserver<BaseResponse<AccountExistResult>>() {
            @Override
            public void onSuccess(BaseResponse<AccountExistResult> data) {
                if ( data != null ){
                    if( data.getState() == 200 ){
                        AccountExistResult accountExistResult = (AccountExistResult) data.getData();
                        if( accountExistResult != null ){
                            existState.setValue(accountExistResult.isExist);
                        }
                    }else{
                        showToast(data.getMessage());
                    }
                }
                existDone.setValue(1);
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onNetError(String msg) {
                showToast(msg);
                existDone.setValue(1);
            }

            @Override
            public void onApiError(String msg) {
                showToast(msg);
                existDone.setValue(1);
            }
        });
    }

    public void checkPhoneExist(String phone ){

        requestUserExist(phone).observeForever(new ResultObserver<BaseResponse<AccountExistResult>>() {
            @Override
            public void onSuccess(BaseResponse<AccountExistResult> data) {
                if ( data != null ){
                    if( data.getState() == 200 ){
                        AccountExistResult accountExistResult = (AccountExistResult) data.getData();
                        if( accountExistResult != null ){
                            phoneExistState.setValue(accountExistResult.isExist);
                        }
                    }else{
                        showToast(data.getMessage());
                    }
                }
                phoneCheckDone.setValue(1);
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onNetError(String msg) {
                showToast(msg);
                phoneCheckDone.setValue(1);
            }

            @Override
            public void onApiError(String msg) {
                showToast(msg);
                phoneCheckDone.setValue(1);
            }
        });
    }

    /**
     * Sends loginType, openId and phone to thirdLoginWay; loginType is a Number and is passed on
     * as it is.
     */
    public void loginWithCode(Number loginType, String openId, String  phone) {

        requestLogin(loginType,openId,phone).observeForever(new ResultObserver<BaseResponse<UserProfile>>() {
            @Override
            public void onSuccess(BaseResponse<UserProfile> data) {
                if ( data != null ){
                    // There are three outcomes. State 200 stores the session and sets loginDone to
                    // 1. State 1001 puts 1001 into loginDone without storing anything. Any other
                    // state sets phoneCheckDone to 1, ends progress and shows the message.
                    // emitProgress is not called here on 200 or 1001.
                    if( data.getState() == 200 ){
                        UserProfile userInfo = (UserProfile) data.getData();
                        saveUserInfo(userInfo);
                        loginDone.setValue(1);
                    }else if (data.getState() == 1001) {
                        loginDone.setValue(data.getState());
                    }else{
                        phoneCheckDone.setValue(1);
                        emitProgress();
                        showToast(data.getMessage());
                    }
                }else{
                    // A null body sets phoneCheckDone but neither ends progress nor shows a
                    // message.
                    phoneCheckDone.setValue(1);
                }
            }

            @Override
            public void onLoading() {
                emitEmpty();
            }

            @Override
            public void onNetError(String msg) {
                phoneCheckDone.setValue(1);
                emitProgress();
                showToast(msg);
            }

            @Override
            public void onApiError(String msg) {
                phoneCheckDone.setValue(1);
                emitProgress();
                showToast(msg);
            }
        });
    }

    /**
     * Starts a session only when the token is not empty and not the literal "null" or "NULL";
     * unlike the other login paths, no phone is set on the User. The selection is saved even when
     * the token was rejected, and userId must be numeric for the final parseInt.
     */
    private void saveUserInfo(UserProfile userInfo ){
        User user = new User();
        user.setUserId(userInfo.userId);

        if (!TextUtils.isEmpty(userInfo.token)
                && !"null".equals(userInfo.token)
                && !"NULL".equals(userInfo.token)) {

            environment.currentUserType().login(user, userInfo.token);
        }
        LearningSelection info = new LearningSelection();
        // When selectData is missing, all four ids stay as a new LearningSelection has them, and
        // saveVersionInfo still overwrites the config with them. Each id goes through the same
        // check as the token; for example, lessonId "7" sets 7.
        if (userInfo.selectData != null) {
            if (!TextUtils.isEmpty(userInfo.selectData.versionId)
                    && !"null".equals(userInfo.selectData.versionId)
                    && !"NULL".equals(userInfo.selectData.versionId)) {
                info.versionId = Integer.parseInt(userInfo.selectData.versionId);
            }
            if (!TextUtils.isEmpty(userInfo.selectData.gradeId)
                    && !"null".equals(userInfo.selectData.gradeId)
                    && !"NULL".equals(userInfo.selectData.gradeId)) {
                info.gradeId = Integer.parseInt(userInfo.selectData.gradeId);
            }

            if (!TextUtils.isEmpty(userInfo.selectData.chapterId)
                    && !"null".equals(userInfo.selectData.chapterId)
                    && !"NULL".equals(userInfo.selectData.chapterId)) {
                info.chapterId = Integer.parseInt(userInfo.selectData.chapterId);
            }

            if (!TextUtils.isEmpty(userInfo.selectData.lessonId)
                    && !"null".equals(userInfo.selectData.lessonId)
                    && !"NULL".equals(userInfo.selectData.lessonId)) {
                info.lessonId = Integer.parseInt(userInfo.selectData.lessonId);
            }
        }
        saveVersionInfo(info);
        com.evdanix.video.utils.AddVideoChecker.getInstance().check(AppInitializer.getInstance().getApplication(),
                Integer.parseInt(userInfo.userId),false,true,null);
    }

    /**
     * Reads the current config by subscribing and taking whatever atomicConfig holds right after
     * subscribe returns. A config delivered later is not used for this update, and a fresh
     * AppConfig is used when none arrived. The four ids then replace those in the config's version
     * info before update writes it back.
     */
    @SuppressLint("CheckResult")
    private void saveVersionInfo(LearningSelection item) {
        AtomicReference<AppConfig> atomicConfig = new AtomicReference<>();
        addDisposable(environment.currentConfigType().observe()
                .filter(ConfigState::isNotNull)
                .map(AppConfig.class::cast)
                .subscribe(atomicConfig::set));
        AppConfig appConfig = atomicConfig.get();
        if (appConfig == null) {
            appConfig = new AppConfig();
        }
        if (null == appConfig.getmVersionInfo()) {
            appConfig.setmVersionInfo(new LearningSelection());
        }
        appConfig.getmVersionInfo().setVersionId(item.versionId);
        appConfig.getmVersionInfo().setGradeId(item.gradeId);
        appConfig.getmVersionInfo().setChapterId(item.chapterId);
        appConfig.getmVersionInfo().setLessonId(item.lessonId);

        environment.currentConfigType().update(appConfig);
    }


    /**
     * Each call creates its own resource, so checkUserExist and checkPhoneExist never share a
     * request; phone is captured by createCall.
     */
    public LiveData<Resource<BaseResponse<AccountExistResult>>> requestUserExist( String phone) {

        NetworkOnlyResource<AccountExistResult> networkOnlyResource = new NetworkOnlyResource<AccountExistResult>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<BaseResponse<AccountExistResult>>> createCall() {
                return userApi.validatePhoneIsExist(phone);
            }
        };


        return networkOnlyResource.getResult();
    }

    /**
     * Follows the same pattern as requestUserExist, wrapping thirdLoginWay with the three login
     * arguments.
     */
    public LiveData<Resource<BaseResponse<UserProfile>>> requestLogin(Number loginType, String openId, String  phone) {

        NetworkOnlyResource<UserProfile> networkOnlyResource = new NetworkOnlyResource<UserProfile>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<BaseResponse<UserProfile>>> createCall() {
                return userApi.thirdLoginWay(loginType, openId, phone);
            }
        };

        return networkOnlyResource.getResult();
    }

    /**
     * Exposes existState as read-only LiveData; only this view model writes it.
     */
    public LiveData<Integer> getExistState() {
        return existState;
    }
}
