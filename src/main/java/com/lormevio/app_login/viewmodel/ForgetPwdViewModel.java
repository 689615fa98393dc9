/*
 * Sends and checks the reset code for a forgotten password. Both calls use code type 4 with
 * CodeRepository, so verifyResetCode validates the code that sendResetCode requested for the same
 * phone. The verification outcome lands in verifyResult as 1 or 0; sending only shows toasts.
 */
package com.lormevio.app_login.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.lormevio.app_login.R;
import com.lormevio.app_login.model.PasswordCheckResult;
import com.lormevio.app_login.repository.CodeRepository;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.resource.ResultObserver;
import com.ui.toast.ToastProvider;

import javax.inject.Inject;

public class ForgetPwdViewModel extends BasicViewModel {
    /**
     * Holds 1 when the server confirms the code, and 0 when it rejects the code or the request
     * fails. A non-200 state shows a message and leaves the previous value.
     */
    public MutableLiveData<Integer> verifyResult = new MutableLiveData<>();

    private CodeRepository forgetApi;


    @Inject
    public ForgetPwdViewModel() {
        forgetApi = new CodeRepository(environment.fudaoRetrofit());
    }

    /**
     * A success shows the fixed lg_get_code_success string instead of the server message; any
     * non-200 state shows the server message.
     */
    public void sendResetCode(String phone){
        forgetApi.sendValidateCode(phone, 4)
                .observeForever(new ResultObserver<BaseResponse<Object>>() {
                    @Override
                    public void onSuccess(BaseResponse<Object> apiResponse) {
                        emitProgress();
                        if( apiResponse != null ){
                            if (apiResponse.getState() == 200 ){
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
                        showToast(msg);
                        emitProgress();
                    }

                    @Override
                    public void onApiError(String msg) {
                        emitProgress();
                        showToast(msg);
                    }
                });
    }

    public void verifyResetCode(String phone, String verifyCode){
        // The code is trimmed before sending, so verifyCode must not be null.
        forgetApi.validateCode(phone, verifyCode.trim(), 4)
                .observeForever(new ResultObserver<BaseResponse<PasswordCheckResult>>() {
                    @Override
                    public void onSuccess(BaseResponse<PasswordCheckResult> apiResponse) {
                        emitProgress();
                        if( apiResponse != null ){
                            if (apiResponse.getState() == 200 ){
                                // Only the exact string "1" counts as correct; "0", "true" or a
                                // null isCorrect all give 0.
                                if( "1".equals(apiResponse.getData().isCorrect) ){
                                    verifyResult.setValue(1);
                                }else{
                                    verifyResult.setValue(0);
                                }
                            }else{
                                showToast(apiResponse.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onLoading() {
                        emitEmpty();
                    }

                    // Failures put 0 into verifyResult, the same value as a rejected code, whereas
                    // a non-200 reply sets nothing.
                    @Override
                    public void onNetError(String msg) {
                        emitProgress();
                        verifyResult.setValue(0);
                        showToast(msg);
                    }

                    @Override
                    public void onApiError(String msg) {
                        emitProgress();
                        verifyResult.setValue(0);
                        showToast(msg);
                    }
                });
    }
}
