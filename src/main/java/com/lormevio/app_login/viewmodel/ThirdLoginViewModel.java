/*
 * Runs a phone check flow: it sends an SMS code, verifies the code, and asks the server whether
 * the phone already has an account. Each call gets a LiveData from the repository or API and
 * attaches an anonymous ResultObserver with observeForever. The observer calls emitEmpty while
 * loading and emitProgress once a result or error arrives, shows error messages as toasts, and
 * publishes outcomes through existState and verifyState. checkExistThenVerify chains the two
 * checks, so the code is verified only when the lookup does not report an existing account.
 */
package com.lormevio.app_login.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.lormevio.app_login.R;
import com.lormevio.app_login.api.UserApi;
import com.lormevio.app_login.model.AccountExistResult;
import com.lormevio.app_login.model.PasswordCheckResult;
import com.lormevio.app_login.repository.CodeRepository;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.resource.NetworkOnlyResource;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;
import com.ui.toast.ToastProvider;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class ThirdLoginViewModel extends BasicViewModel {
    /**
     * Set to 1 only by checkExistThenVerify, when the server reports that the account exists. No
     * other value is ever written here.
     */
    public MutableLiveData<Integer> existState = new MutableLiveData<>();
    /**
     * Gets 1 when the server reports the code correct, and 0 when it reports it incorrect or the
     * request fails. A non-200 response leaves the value unchanged.
     */
    public MutableLiveData<Integer> verifyState = new MutableLiveData<>();

    private CodeRepository smsRepository;
    private UserApi thirdLoginApi;

    @Inject
    public ThirdLoginViewModel(){
        // The repository and the API proxy are both built from the same fudaoRetrofit instance.
        smsRepository = new CodeRepository(environment.fudaoRetrofit());
        thirdLoginApi = environment.fudaoRetrofit().create(UserApi.class);
    }

    public void sendCode(final String phone) {
        // The same literal 6 is passed to validateCode in verifyCode, so send and check use one
        // value.
        smsRepository.sendValidateCode(phone, 6).observeForever(new ResultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> data) {
                emitProgress();
                if(data != null){
                    // Only state 200 counts as success. Any other state shows the server message,
                    // and a null body does nothing beyond emitProgress.
                    if(data.getState() == 200){
                        ToastProvider.getManager().show(
                                AppInitializer.getInstance().getApplication(),
                                AppInitializer.getInstance().getApplication().getString(R.string.lg_get_code_success));
                    }else{
                        showToast(data.getMessage());
                    }
                }
            }
            @Override
            public void onLoading() {
                emitEmpty();
            }
            @Override
            public void onNetError(String message) {
                showToast(message);
                emitProgress();
            }
            @Override
            public void onApiError(String message) {
                emitProgress();
                showToast(message);
            }
        });
    }

    public void verifyCode(final String phone, String verifyCode) {
        // The code is trimmed before sending, so " 1234 " is checked as "1234". The phone is sent
        // as given.
        smsRepository.validateCode(phone, verifyCode.trim(), 6).observeForever(new ResultObserver<BaseResponse<PasswordCheckResult>>() {
            @Override
            public void onSuccess(BaseResponse<PasswordCheckResult> data) {
                emitProgress();
                if(data != null){
                    if(data.getState() == 200){
                        // isCorrect is compared as the string "1"; any other value, including
                        // null, sets verifyState to 0.
                        if("1".equals(data.getData().isCorrect)){
                            verifyState.setValue(1);
                        }else{
                            verifyState.setValue(0);
                        }
                    }else{
                        showToast(data.getMessage());
                    }
                }
            }
            @Override
            public void onLoading() {
                emitEmpty();
            }
            @Override
            public void onNetError(String message) {
                // Transport and API failures both set verifyState to 0, so observers see the same
                // outcome as a wrong code.
                emitProgress();
                verifyState.setValue(0);
                showToast(message);
            }
            @Override
            public void onApiError(String message) {
                emitProgress();
                verifyState.setValue(0);
                showToast(message);
            }
        });
    }

    /**
     * Each call builds a new NetworkOnlyResource, so nothing is cached between calls and every
     * call goes to validatePhoneIsExist.
     */
    public LiveData<Resource<BaseResponse<AccountExistResult>>> checkExist(String phone) {
        return  new NetworkOnlyResource<AccountExistResult>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<BaseResponse<AccountExistResult>>> createCall() {
                return thirdLoginApi.validatePhoneIsExist(phone);
            }
        }.getResult();
    }

    public void checkExistThenVerify(String phone, String verifyCode) {

        checkExist(phone).observeForever(new ResultObserver<BaseResponse<AccountExistResult>>() {
            @Override
            public void onSuccess(BaseResponse<AccountExistResult> data) {
                emitProgress();
                if(data != null){
                    if(data.getState() == 200){
                        AccountExistResult existData = data.getData();
                        // Only isExist == 1 stops the flow. Null data or any other value, such as
                        // 0, goes on to verifyCode with the same phone and code. That starts a
                        // second request whose result arrives later through verifyState.
                        if(existData != null && existData.isExist == 1){
                            existState.setValue(existData.isExist);
                        }else{
                            verifyCode(phone, verifyCode);
                        }
                    }else{
                        showToast(data.getMessage());
                    }
                }
            }
            @Override
            public void onLoading() {
                emitEmpty();
            }
            @Override
            public void onNetError(String message) {
                emitProgress();
                showToast(message);
            }
            @Override
            public void onApiError(String message) {
                emitProgress();
                showToast(message);
            }
        });
    }

}
