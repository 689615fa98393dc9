/*
 * Completes a registration, either with phone, password and code, or from a third-party account
 * with openId, login type, source and channel. Both paths handle a response the same way. On state
 * 200 with a usable token, the stored textbook tree is cleared, the user is logged in and
 * AddVideoChecker.syncUser runs. Any other state is copied into resultState and shown as a toast.
 * Network and API errors only end progress and show the message, leaving resultState alone.
 */
package com.lormevio.app_login.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.evdanix.video.utils.AddVideoChecker;
import com.lormevio.app_login.model.LoginToken;
import com.lormevio.app_login.repository.UserRepository;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.model.User;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.resource.ResultObserver;

import javax.inject.Inject;

public class FinishRegViewModel extends BasicViewModel {
    /**
     * Holds 1 for success, or the server's own state code when a request is rejected, since any
     * non-200 state is stored as is; it never changes on network or API errors.
     */
    public MutableLiveData<Integer> resultState = new MutableLiveData<>();

    /**
     * Created once in the constructor from the shared fudao Retrofit instance and used by both
     * registration calls.
     */
    UserRepository regApi;

    @Inject
    public FinishRegViewModel() {
        regApi = new UserRepository(environment.fudaoRetrofit());
    }


    /**
     * Registers with the phone and password; "0" is sent unchanged as the second argument, and
     * verifyCode is trimmed, so it must not be null.
     */
    public void finishRegistration(final String phone, String password, Number vipType, String verifyCode) {

        regApi.phoneRegist(phone, "0", password, vipType, verifyCode.trim())
                .observeForever(new ResultObserver<BaseResponse<LoginToken>>() {
                    @Override
                    public void onSuccess(BaseResponse<LoginToken> apiResponse) {
                        emitProgress();
                        if( apiResponse != null ){
                            // On 200 with a usable token, the stored textbook tree is cleared,
                            // resultState gets 1, and then the user is saved. On 200 without a
                            // usable token, nothing is saved and resultState stays unchanged.
                            if (apiResponse.getState() == 200 ){
                                User user = new User();
                                user.setPhone(phone);
                                user.setUserId(apiResponse.getData().userId);

                                if ( !TextUtils.isEmpty(apiResponse.getData().token)
                                        && !"null".equals(apiResponse.getData().token)
                                        && !"NULL".equals(apiResponse.getData().token)) {
                                    environment.preferenceTypeDelegate().getTeachMaterialTree().clear();
                                    // LiveData.setValue dispatches to active observers
                                    // immediately, so observers of resultState run before login
                                    // and syncUser below are called.
                                    resultState.setValue(1);
                                    environment.currentUserType().login(user, apiResponse.getData().token);
                                    // userId must be numeric for parseInt; the password entered
                                    // for registration is passed to syncUser.
                                    AddVideoChecker.getInstance().syncUser(AppInitializer.getInstance().getApplication(), Integer.parseInt(apiResponse.getData().userId), false, true, password);
                                }
                            }else{
                                resultState.setValue(apiResponse.getState());
                                showToast(apiResponse.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onLoading() {
                        emitEmpty();
                    }

                    // Errors leave resultState unchanged, so an observer waiting on it receives no
                    // value here.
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
     * Third-party registration; unlike finishRegistration, verifyCode is passed as given without
     * trimming, and syncUser receives null instead of a password.
     */
    public void finishRegistrationWithInfo(Number vipType, String openId, Number loginType, String phone, String verifyCode, String registSource,String channel ) {

        regApi.thirdUserRegistry( vipType, openId,  loginType,  phone,  verifyCode,  registSource,channel )
                .observeForever(new ResultObserver<BaseResponse<LoginToken>>() {
                    @Override
                    public void onSuccess(BaseResponse<LoginToken> apiResponse) {
                        emitProgress();
                        if( apiResponse != null ){
                            if (apiResponse.getState() == 200 ){
                                User user = new User();
                                user.setPhone(phone);
                                user.setUserId(apiResponse.getData().userId);

                                if ( !TextUtils.isEmpty(apiResponse.getData().token)
                                        && !"null".equals(apiResponse.getData().token)
                                        && !"NULL".equals(apiResponse.getData().token)) {
                                    // Same order as the phone path: the tree is cleared,
                                    // resultState is set, then login and sync run.
                                    environment.preferenceTypeDelegate().getTeachMaterialTree().clear();
                                    resultState.setValue(1);
                                    environment.currentUserType().login(user, apiResponse.getData().token);
                                    AddVideoChecker.getInstance().syncUser(AppInitializer.getInstance().getApplication(), Integer.parseInt(apiResponse.getData().userId), false, true, null);
                                }
                            }else{
                                resultState.setValue(apiResponse.getState());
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


}
