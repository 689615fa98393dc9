/*
 * Turns Retrofit's callback into onSuccess and onError. Success needs HTTP 200, a non-null body
 * and a body state of 0. A non-zero state reports the body's stateInfo, a null body reports the
 * raw HTTP code, and transport failures are passed straight on.
 */
package com.evdanix.onlineconfig.retrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResultCallback<T extends BaseModle> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.raw().code() ==200 && response.body() != null)
        {
           if (response.body().getState() == 0)
           {
               onSuccess(call,response);
           }else {
               onError(call,new Throwable(response.body().getStateInfo()));
           }
        }else if (response.body() == null){
            // Retrofit leaves the body null for non-2xx codes, so a 404 yields a message ending in
            // 404.
            onError(call,new Throwable("请求结果异常,错误码:"+response.raw().code()));
        }else{
            // This branch is reached with a body but a code other than 200, such as 201.
            onError(call,new Throwable(response.body().getStateInfo()));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(call,t);
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);
    public abstract void onError(Call<T> call, Throwable t);
}
