/*
 * Sends an SMS code to a phone and checks it. It follows the same flow as
 * RegCheckSecurityCodeViewModel but passes 5 to both UserRepository calls. verifiedState becomes 1
 * only when the check returns state 200 and isCorrect equals "1"; a 200 with any other isCorrect
 * value is silent. Failures and non-200 states end with emitProgress and a toast.
 */
package com.lormevio.app_login.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.lormevio.app_login.R;
import com.lormevio.app_login.model.PasswordCheckResult;
import com.lormevio.app_login.repository.UserRepository;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;
import com.ui.toast.ToastProvider;

public class RegThirdAuthCheckSecurityCodeViewModel extends BasicViewModel {
    /**
     * Exposed only through getVerifiedState; it is only ever set to 1 here and never cleared, so
     * later observers still see the last success.
     */
    private MutableLiveData<Integer> verifiedState = new MutableLiveData<>();
    UserRepository securityApi;

    public RegThirdAuthCheckSecurityCodeViewModel() {
        securityApi = new UserRepository(environment.fudaoRetrofit());

    }

    /**
     * The phone is sent untouched; a 200 state shows the success string through ToastProvider, and
     * a null response only calls emitProgress.
     */
    public void sendSecurityCode(String phone) {
        securityApi.sendValidateCode(phone, 5).observeForever(new ResultObserver<BaseResponse<Object>>() {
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

    public void verifySecurityCode(String phone, String code) {
        // Trims the entered code before sending; isCorrect is compared as text, so "1" is the only
        // value that sets verifiedState.
        securityApi.validateCode(phone, code.trim(), 5).observeForever(new ResultObserver<BaseResponse<PasswordCheckResult>>() {
            @Override
            public void onSuccess(BaseResponse<PasswordCheckResult> passwordCheckResultApiResponse) {
                emitProgress();
                if (passwordCheckResultApiResponse == null) {
                    return;
                }
                if (passwordCheckResultApiResponse.getState() == 200) {
                    if ("1".equals(passwordCheckResultApiResponse.getData().isCorrect)) {
                        verifiedState.setValue(1);
                    }
                } else {
                    showToast(passwordCheckResultApiResponse.getMessage());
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

    public MutableLiveData<Integer> getVerifiedState() {
        return verifiedState;
    }
}
