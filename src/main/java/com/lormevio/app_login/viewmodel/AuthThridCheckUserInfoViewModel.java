/*
 * Checks whether a phone and code pass the server's bind validation through
 * UserApi.validatePhoneIsBind. checkUserInfo observes a fresh NetworkOnlyResource on each call,
 * stores the raw server state in checkState and sets checkDone to 1 after every outcome.
 * getCheckState exposes checkState as read-only LiveData.
 */
package com.lormevio.app_login.viewmodel;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.lormevio.app_login.api.UserApi;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.resource.NetworkOnlyResource;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.resource.ResultObserver;

import org.jetbrains.annotations.NotNull;

public class AuthThridCheckUserInfoViewModel extends BasicViewModel {

    /**
     * Holds the response state code exactly as sent, such as 200, without reducing it to success
     * or failure; it is written only when a non-null body arrives.
     */
    @SuppressLint("StaticFieldLeak")
    private MutableLiveData<Integer> checkState = new MutableLiveData<>();
    public MutableLiveData<Integer> checkDone = new MutableLiveData<>();
    public MutableLiveData<Integer> loadingState = new MutableLiveData<>();

    private UserApi userApi;

    public AuthThridCheckUserInfoViewModel() {
        // The UserApi proxy is created once here and reused by every request.
        userApi = environment.fudaoRetrofit().create(UserApi.class);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public void checkUserInfo(String phone,String code){

        requestCheckUserInfo(phone,code).observeForever(new ResultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> data) {
                emitProgress();
                // A null body leaves checkState at its previous value but still sets checkDone.
                if ( data != null ){
                    checkState.setValue(data.getState());
                }
                checkDone.setValue(1);
            }

            @Override
            public void onLoading() {
                emitEmpty();
            }

            @Override
            public void onNetError(String msg) {
                emitProgress();
                showToast(msg);
                checkDone.setValue(1);
            }

            @Override
            public void onApiError(String msg) {
                emitProgress();
                showToast(msg);
                checkDone.setValue(1);
            }
        });
    }

    /**
     * Builds a new network-only resource on each call; phone and code are captured by the
     * anonymous createCall and sent when NetworkOnlyResource invokes it.
     */
    public LiveData<Resource<BaseResponse<Object>>> requestCheckUserInfo(String phone,String code) {
        NetworkOnlyResource<Object> networkOnlyResource = new NetworkOnlyResource<Object>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<BaseResponse<Object>>> createCall() {
                return userApi.validatePhoneIsBind(phone,code);
            }
        };
        return networkOnlyResource.getResult();


    }

    public LiveData<Integer> getCheckState() {
        return checkState;
    }
}
