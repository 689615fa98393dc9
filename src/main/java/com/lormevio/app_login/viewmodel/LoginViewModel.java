/*
 * Handles phone login by password or by SMS code, and requesting that code, all for the phone
 * given through setPhone. A 200 login creates a User with the returned id and logs it in when a
 * real token came back. It then copies the server's saved selection ids into the shared AppConfig
 * through saveVersion, syncs the user with AddVideoChecker and sets loginState or codeLoginState
 * to 1. loginDone and verifyDone are set to 1 on every outcome of their request, success or
 * failure, so observers hear from each request whatever its result.
 */
package com.lormevio.app_login.viewmodel;

import android.annotation.SuppressLint;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.evdanix.video.utils.AddVideoChecker;
import com.lormevio.app_login.R;
import com.lormevio.app_login.model.UserInfo;
import com.lormevio.app_login.repository.LoginRepository;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.bean.LearningSelection;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.model.ConfigState;
import com.lormevio.lib_core.model.User;
import com.ui.toast.ToastProvider;

import io.reactivex.Observable;

import java.util.concurrent.atomic.AtomicReference;

public class LoginViewModel extends BasicViewModel {
    /**
     * Must be set before any request; the login and code methods send it without a null check.
     */
    private String phone;

    public boolean agreementChecked = false;
    /**
     * Set to 1 only after a successful password login, once the selection has been saved.
     */
    public MutableLiveData<Integer> loginState = new MutableLiveData<>();
    /**
     * Code-login counterpart of loginState, set after saveVersion and syncUser.
     */
    public MutableLiveData<Integer> codeLoginState = new MutableLiveData<>();
    public MutableLiveData<LearningSelection> versionData = new MutableLiveData<>();
    /**
     * Set to 1 on every outcome of loginByCode, including failures and a null response.
     */
    public MutableLiveData<Integer> verifyDone = new MutableLiveData<>();

    /**
     * Set to 1 on every outcome of loginByPassword, including failures and a null response.
     */
    public MutableLiveData<Integer> loginDone = new MutableLiveData<>();

    LoginRepository loginApi;

    public LoginViewModel() {
        loginApi = new LoginRepository(environment.fudaoRetrofit());
    }


    /**
     * The password is sent as given, without trimming, and is also passed to syncUser on success.
     */
    public void loginByPassword(String pwd) {
        loginApi.phonePwdLogin(phone, pwd).observeForever(new ResultObserver<BaseResponse<UserInfo>>() {
            @Override
            public void onSuccess(BaseResponse<UserInfo> userInfoApiResponse) {
                emitProgress();
                // A null response still sets loginDone before returning, so a waiting observer is
                // released.
                if (userInfoApiResponse == null) {
                    loginDone.setValue(1);
                    return;
                }

                if (userInfoApiResponse.getState() == 200) {
                    User mUser = new User();
                    mUser.setPhone(phone);
                    // Only password login records the user type; loginByCode sets phone and id
                    // alone.
                    mUser.setUserType(userInfoApiResponse.getData().userType);
                    mUser.setUserId(userInfoApiResponse.getData().userId);
                    // An empty token, or the literal text "null" or "NULL", skips login, yet the
                    // selection is still saved and loginState still becomes 1.
                    if (!TextUtils.isEmpty(userInfoApiResponse.getData().token) && !"null".equals(userInfoApiResponse.getData().token) && !"NULL".equals(userInfoApiResponse.getData().token)) {
                        environment.currentUserType().login(mUser, userInfoApiResponse.getData().token);
                    }
                    // Ids are copied only when present and not "null" or "NULL". Other non-numeric
                    // text makes parseInt throw NumberFormatException, which aborts this callback
                    // before loginDone is set.
                    LearningSelection selection = new LearningSelection();
                    if (!TextUtils.isEmpty(userInfoApiResponse.getData().selectData.versionId) && !"null".equals(userInfoApiResponse.getData().selectData.versionId) && !"NULL".equals(userInfoApiResponse.getData().selectData.versionId)) {
                        selection.versionId = Integer.parseInt(userInfoApiResponse.getData().selectData.versionId);
                    }
                    if (!TextUtils.isEmpty(userInfoApiResponse.getData().selectData.gradeId) && !"null".equals(userInfoApiResponse.getData().selectData.gradeId) && !"NULL".equals(userInfoApiResponse.getData().selectData.gradeId)) {
                        selection.gradeId = Integer.parseInt(userInfoApiResponse.getData().selectData.gradeId);
                    }
                    if (!TextUtils.isEmpty(userInfoApiResponse.getData().selectData.chapterId) && !"null".equals(userInfoApiResponse.getData().selectData.chapterId) && !"NULL".equals(userInfoApiResponse.getData().selectData.chapterId)) {
                        selection.chapterId = Integer.parseInt(userInfoApiResponse.getData().selectData.chapterId);
                    }
                    if (!TextUtils.isEmpty(userInfoApiResponse.getData().selectData.lessonId) && !"null".equals(userInfoApiResponse.getData().selectData.lessonId) && !"NULL".equals(userInfoApiResponse.getData().selectData.lessonId)) {
                        selection.lessonId = Integer.parseInt(userInfoApiResponse.getData().selectData.lessonId);
                    }

                    // saveVersion runs before loginState is set, so observers of loginState find
                    // the new selection already in the config.
                    saveVersion(selection);
                    AddVideoChecker.getInstance().syncUser(AppInitializer.getInstance().getApplication(), Integer.parseInt(userInfoApiResponse.getData().userId), false, true, pwd);
                    loginState.setValue(1);
                } else {

                    showToast(userInfoApiResponse.getMessage());

                }
                // Reached after both the 200 branch and the toast branch, so loginDone fires once
                // per successful callback.
                loginDone.setValue(1);
            }

            @Override
            public void onLoading() {
                emitEmpty();
            }

            @Override
            public void onNetError(String s) {
                // The error callbacks set loginDone before emitProgress and the toast, while
                // onSuccess sets it last.
                loginDone.setValue(1);
                emitProgress();
                showToast(s);


            }

            @Override
            public void onApiError(String s) {
                loginDone.setValue(1);
                emitProgress();
                showToast(s);

            }

        });

    }

    /**
     * The code is trimmed before sending. The rest matches loginByPassword, except that no user
     * type is stored and syncUser gets null instead of a password.
     */
    public void loginByCode(String yanzhengma) {
        loginApi.phoneCodeLogin(phone, yanzhengma.trim()).observeForever(new ResultObserver<BaseResponse<UserInfo>>() {
            @Override
            public void onSuccess(BaseResponse<UserInfo> userInfoApiResponse) {
                emitProgress();
                if (userInfoApiResponse == null) {
                    verifyDone.setValue(1);
                    return;
                }
                if (userInfoApiResponse.getState() == 200) {
                    User mUser = new User();
                    mUser.setPhone(phone);
                    mUser.setUserId(userInfoApiResponse.getData().userId);
                    if (!TextUtils.isEmpty(userInfoApiResponse.getData().token) && !"null".equals(userInfoApiResponse.getData().token) && !"NULL".equals(userInfoApiResponse.getData().token)) {
                        environment.currentUserType().login(mUser, userInfoApiResponse.getData().token);
                    }
                    LearningSelection selection = new LearningSelection();
                    if (!TextUtils.isEmpty(userInfoApiResponse.getData().selectData.versionId) && !"null".equals(userInfoApiResponse.getData().selectData.versionId) && !"NULL".equals(userInfoApiResponse.getData().selectData.versionId)) {
                        selection.versionId = Integer.parseInt(userInfoApiResponse.getData().selectData.versionId);
                    }
                    if (!TextUtils.isEmpty(userInfoApiResponse.getData().selectData.gradeId) && !"null".equals(userInfoApiResponse.getData().selectData.gradeId) && !"NULL".equals(userInfoApiResponse.getData().selectData.gradeId)) {
                        selection.gradeId = Integer.parseInt(userInfoApiResponse.getData().selectData.gradeId);
                    }
                    if (!TextUtils.isEmpty(userInfoApiResponse.getData().selectData.chapterId) && !"null".equals(userInfoApiResponse.getData().selectData.chapterId) && !"NULL".equals(userInfoApiResponse.getData().selectData.chapterId)) {
                        selection.chapterId = Integer.parseInt(userInfoApiResponse.getData().selectData.chapterId);
                    }
                    if (!TextUtils.isEmpty(userInfoApiResponse.getData().selectData.lessonId) && !"null".equals(userInfoApiResponse.getData().selectData.lessonId) && !"NULL".equals(userInfoApiResponse.getData().selectData.lessonId)) {
                        selection.lessonId = Integer.parseInt(userInfoApiResponse.getData().selectData.lessonId);
                    }

                    saveVersion(selection);
                    AddVideoChecker.getInstance().syncUser(AppInitializer.getInstance().getApplication(), Integer.parseInt(userInfoApiResponse.getData().userId), false, true, null);
                    codeLoginState.setValue(1);
                } else {

                    showToast(userInfoApiResponse.getMessage());

                }
                // Like loginDone, set after both 200 and other states.
                verifyDone.setValue(1);
            }

            @Override
            public void onLoading() {
                emitEmpty();
            }

            @Override
            public void onNetError(String s) {
                verifyDone.setValue(1);
                emitProgress();
                showToast(s);

            }

            @Override
            public void onApiError(String s) {
                verifyDone.setValue(1);
                emitProgress();
                showToast(s);

            }

        });
    }

    /**
     * Requests a code for the current phone, passing 2 as the second argument. A 200 state shows
     * the success string directly through ToastProvider; other states toast the server message.
     */
    public void sendCode() {
        loginApi.sendValidateCode(phone, 2).observeForever(new ResultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> objectApiResponse) {
                emitProgress();
                if (objectApiResponse == null) {
                    return;
                }
                if (objectApiResponse.getState() == 200) {
                    ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), AppInitializer.getInstance().getApplication().getString(R.string.lg_get_code_success));
                } else {
                    showToast(objectApiResponse.getMessage());
                }
            }

            @Override
            public void onLoading() {
                emitEmpty();
            }

            @Override
            public void onNetError(String s) {
                emitProgress();
                showToast(s);

            }

            @Override
            public void onApiError(String s) {
                emitProgress();
                showToast(s);

            }
        });
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Creates a selection object only when the config has none, then overwrites all four ids from
     * temp. Example: stored 5, 1, 9, 20 with temp 12, 3, 15, 40 gives 12, 3, 15, 40. An id the
     * server omitted still replaces the stored one with whatever a fresh LearningSelection holds.
     */
    @SuppressLint("CheckResult")
    private void saveVersion(LearningSelection temp) {
        // Reads the current config synchronously through the subscription
        final AtomicReference<AppConfig> tempConfig = new AtomicReference<>();
        // Non-null states are cast to AppConfig and kept in tempConfig; the last one delivered
        // before get() is used, and a blank AppConfig if none arrived.
        Observable<ConfigState> config = environment.currentConfigType().observe().filter(ConfigState::isNotNull);
        addDisposable(config
                .map(AppConfig.class::cast)
                .subscribe(tempConfig::set)
        );
        AppConfig appConfig = tempConfig.get();
        if (appConfig == null) {
            appConfig = new AppConfig();
        }
        if (appConfig.getmVersionInfo() == null) {
            appConfig.setmVersionInfo(new LearningSelection());
        }
        appConfig.getmVersionInfo().setVersionId(temp.versionId);
        appConfig.getmVersionInfo().setGradeId(temp.gradeId);
        appConfig.getmVersionInfo().setChapterId(temp.chapterId);
        appConfig.getmVersionInfo().setLessonId(temp.lessonId);
        // Writes the config back so the stored selection matches the login response.
        environment.currentConfigType().update(appConfig);
    }

}
