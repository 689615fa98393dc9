/*
 * Resets the password for a phone using a received code, through one CodeRepository request.
 * resetState is set to 1 on a 200 state. Non-200 states and errors are toasted after emitProgress,
 * and a null response only calls emitProgress.
 */
package com.lormevio.app_login.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.lormevio.app_login.repository.CodeRepository;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;

import javax.inject.Inject;

public class RetSetPwdViewModel extends BasicViewModel {
    public MutableLiveData<Integer> resetState = new MutableLiveData<>();

    private CodeRepository resetApi;

    @Inject
    public RetSetPwdViewModel() {
        resetApi = new CodeRepository(environment.fudaoRetrofit());
    }

    public void resetPassword( String phone, String psw, String code) {
        // The new password is trimmed, but the phone and code are sent as given, so spaces around
        // the code reach the server.
        resetApi.resetPassword(phone, psw.trim(), code).observeForever(new ResultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> objectApiResponse) {
                emitProgress();
                if (objectApiResponse == null) {
                    return;
                }

                if (objectApiResponse.getState() == 200) {
                    // Only a 200 state sets resetState; failures leave it unchanged, so its
                    // observers get no event.
                    resetState.setValue(1);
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
}
