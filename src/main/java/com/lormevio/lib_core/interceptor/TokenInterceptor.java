/*
 * Copies each outgoing request and adds a token header from the user session and an appCode header
 * from the build info. The copy is then passed down the chain.
 */
package com.lormevio.lib_core.interceptor;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lormevio.lib_core.env.Build;
import com.lormevio.lib_core.model.ConfigSource;
import com.lormevio.lib_core.model.UserSession;
import com.lormevio.lib_core.model.UserState;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述：给请求添加token
 */
public class TokenInterceptor implements Interceptor {

    private final ConfigSource deviceStore;
    private final Build build;
    private final UserSession userStore;

    public TokenInterceptor(@NonNull UserSession userSession,
                            @NonNull ConfigSource deviceSession,
                            @NonNull Build buildInfo) {
        userStore = userSession;
        deviceStore = deviceSession;
        build = buildInfo;
    }

    @SuppressLint("CheckResult")
    @Override
    public Response intercept(Chain chain) throws IOException {
        // OkHttp's addHeader appends rather than replaces, so any token or appCode header already
        // on the request stays next to the new one.
        Request.Builder request = chain.request().newBuilder();
        // The emitted state is ignored and the token is read from userStore. It is added only if a
        // non-null state arrives during subscribe, before dispose, and is skipped when empty or
        // null.
        userStore.observe()
                .filter(UserState::isNotNull)
                .subscribe(user -> {
                    if(!TextUtils.isEmpty(userStore.getToken())){
                        request.addHeader("token",userStore.getToken());
                    }
                 })
                .dispose();

        //添加appCode
        request.addHeader("appCode", build.appCode());

        //创建一个新的Request
        return chain.proceed(request.build());
    }

}
