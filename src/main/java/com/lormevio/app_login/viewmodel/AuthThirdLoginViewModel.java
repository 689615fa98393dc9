/*
 * Drives a third-party login that binds a phone number with an SMS code, and requests that code.
 * The caller sets the phone through setPhone and fills loginType, channel and source before
 * calling sendVerifyCode or login, since both read those fields. Each request is observed through
 * a ResultObserver: onLoading calls emitEmpty, and the terminal callbacks call emitProgress and
 * show server or network messages as toasts. A successful login stores the user and token, copies
 * the server's saved textbook selection into the shared AppConfig, runs AddVideoChecker and then
 * sets loginSuccess.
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
import com.lormevio.lib_core.bean.LearningSelection;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.model.ConfigState;
import com.lormevio.lib_core.model.User;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.resource.ResultObserver;
import com.ui.toast.ToastProvider;

import java.util.concurrent.atomic.AtomicReference;

public class AuthThirdLoginViewModel extends BasicViewModel {

    public boolean protocolAccepted = false;
    public MutableLiveData<Integer> sendCodeState = new MutableLiveData<>();
    /**
     * Receives 1 only after a 200 response, once the user, the selection and the video check have
     * been handled.
     */
    public MutableLiveData<Integer> loginSuccess = new MutableLiveData<>();
    public MutableLiveData<LearningSelection> versionInfo = new MutableLiveData<>();
    /**
     * Receives 1 after every login outcome: a success callback with any state or a null body, a
     * network error or an API error. sendVerifyCode never sets it.
     */
    public MutableLiveData<Integer> loadingDone = new MutableLiveData<>();
    public MutableLiveData<Integer> errorState = new MutableLiveData<>();
    //第三方登录类型
    public int loginType;
    /**
     * source and channel go unchanged into the bind-phone login request, after loginType, which is
     * sent as its decimal string (2 becomes "2").
     */
    public String source;
    public String channel;

    /**
     * Set only through setPhone; login and sendVerifyCode read it as it stands, so it must be set
     * first or the requests carry null.
     */
    private String phone;

    /**
     * Built once per view model from the shared fudao Retrofit instance; both requests go through
     * it.
     */
    LoginRepository repository = new LoginRepository(environment.fudaoRetrofit());

    public AuthThirdLoginViewModel() {
    }

    /**
     * Sends the stored phone, the trimmed code and the third-party parameters; verifyCode must not
     * be null because trim is called on it directly.
     */
    public void login(String verifyCode){

        repository.phoneCodeLoginAndBindPhone(phone, verifyCode.trim(),String.valueOf(loginType),channel,source)
                .observeForever(new ResultObserver<BaseResponse<UserInfo>>() {
                    @Override
                    public void onSuccess(BaseResponse<UserInfo> apiResponse) {
                        // Runs for every success callback, even one with a non-200 state or a null
                        // body, before the response is inspected.
                        emitProgress();
                        if( apiResponse != null ){
                            // Only state 200 counts as logged in; any other state shows the server
                            // message and leaves loginSuccess untouched.
                            if (apiResponse.getState() == 200 ){
                                User user = new User();
                                user.setPhone(phone);
                                user.setUserId(apiResponse.getData().userId);
                                // The token counts as missing when it is empty or the literal text
                                // "null" or "NULL". In that case no session is started, but the
                                // selection is still saved and loginSuccess still fires.
                                if (!TextUtils.isEmpty(apiResponse.getData().token)
                                        && !"null".equals(apiResponse.getData().token)
                                        && !"NULL".equals(apiResponse.getData().token)) {

                                    environment.currentUserType().login(user, apiResponse.getData().token);
                                }
                                // Each id arrives as a string and is parsed only when it passes
                                // the same test as the token. For example, versionId "12" sets 12,
                                // while "null" leaves the field as LearningSelection creates it. A
                                // value that passes the test but is not numeric makes
                                // Integer.parseInt throw.
                                LearningSelection info = new LearningSelection();
                                if (!TextUtils.isEmpty(apiResponse.getData().selectData.versionId)
                                        && !"null".equals(apiResponse.getData().selectData.versionId)
                                        && !"NULL".equals(apiResponse.getData().selectData.versionId)) {
                                    info.versionId = Integer.parseInt(apiResponse.getData().selectData.versionId);
                                }
                                if (!TextUtils.isEmpty(apiResponse.getData().selectData.gradeId)
                                        && !"null".equals(apiResponse.getData().selectData.gradeId)
                                        && !"NULL".equals(apiResponse.getData().selectData.gradeId)) {
                                    info.gradeId = Integer.parseInt(apiResponse.getData().selectData.gradeId);
                                }

                                if (!TextUtils.isEmpty(apiResponse.getData().selectData.chapterId)
                                        && !"null".equals(apiResponse.getData().selectData.chapterId)
                                        && !"NULL".equals(apiResponse.getData().selectData.chapterId)) {
                                    info.chapterId = Integer.parseInt(apiResponse.getData().selectData.chapterId);
                                }

                                if (!TextUtils.isEmpty(apiResponse.getData().selectData.lessonId)
                                        && !"null".equals(apiResponse.getData().selectData.lessonId)
                                        && !"NULL".equals(apiResponse.getData().selectData.lessonId)) {
                                    info.lessonId = Integer.parseInt(apiResponse.getData().selectData.lessonId);
                                }

                                saveVersionInfo(info);

                                // userId is parsed with Integer.parseInt, so it has to be numeric
                                // here.
                                AddVideoChecker.getInstance().check(AppInitializer.getInstance().getApplication(),
                                        Integer.parseInt(apiResponse.getData().userId),false,true,null);
                                loginSuccess.setValue(1);
                            }else{
                                showToast(apiResponse.getMessage());
                            }
                        }
                        // Placed outside the state check so it also fires for a null body and for
                        // non-200 states.
                        loadingDone.setValue(1);

                    }

                    @Override
                    public void onLoading() {
                        emitEmpty();
                    }

                    @Override
                    public void onNetError(String msg) {
                        // Errors set loadingDone and end progress just as a success does, but they
                        // never touch loginSuccess.
                        loadingDone.setValue(1);
                        emitProgress();
                        showToast(msg);
                    }

                    @Override
                    public void onApiError(String msg) {
                        loadingDone.setValue(1);
                        emitProgress();
                        showToast(msg);
                    }
                });

    }

    /**
     * Requests an SMS code for the stored phone with type 5; ForgetPwdViewModel uses 4 for its
     * reset code. A success only shows a toast and changes no LiveData here.
     */
    public void sendVerifyCode(){

        repository.sendValidateCode(phone, 5)
                .observeForever(new ResultObserver<BaseResponse<Object>>() {
                    @Override
                    public void onSuccess(BaseResponse<Object> apiResponse) {
                        emitProgress();
                        if( apiResponse != null ){
                            if( apiResponse.getState() == 200 ){
                                ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), AppInitializer.getInstance().getApplication().getString(R.string.lg_get_code_success));
                            }else{
                                showToast(apiResponse.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onLoading() {
                        emitEmpty();
                    }

                    @Override
                    public void onNetError(String msg) {
                        emitProgress();
                        showToast(msg);
                    }

                    @Override
                    public void onApiError(String msg) {
                        emitProgress();
                        showToast(msg);
                    }
                });
    }


    /**
     * Merges a selection into the shared config. Subscribing copies each non-null config into
     * atomicConfig, and the value is read right after subscribe returns. It therefore holds a
     * config only if one was delivered during the subscribe call; otherwise a fresh AppConfig is
     * used. All four ids are overwritten, including those the caller left unset, and the config is
     * then written back with update.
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

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
