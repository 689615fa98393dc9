/*
 * OkHttp interceptor that sends each request on after rebuilding it from its own parts. GET
 * requests proceed with a URL rebuilt from the original. Requests with a FormBody get a fresh
 * FormBody holding the same encoded pairs, and all other requests proceed as they are.
 */
package com.lormevio.lib_core.interceptor;

import android.support.annotation.NonNull;

import com.lormevio.lib_core.env.Build;
import com.lormevio.lib_core.model.ConfigSource;
import com.lormevio.lib_core.model.UserSession;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述：按原有参数重建请求（GET请求重建url，表单请求重建body）
 */
public class RequestParamInterceptor implements Interceptor {

    private final ConfigSource deviceStore;
    private final Build build;
    private final UserSession userStore;

    public RequestParamInterceptor(@NonNull UserSession userSession,
                                   @NonNull ConfigSource deviceSession,
                                   @NonNull Build buildInfo) {
        userStore = userSession;
        deviceStore = deviceSession;
        build = buildInfo;
    }



    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder httpUrlBuilder = request.url().newBuilder();
        Response response = null;

        if("GET".equals(request.method())){
            //重建get请求的url
            HttpUrl reUrl = httpUrlBuilder.build();
            Request.Builder builder = request.newBuilder();
            // Only the URL is replaced; headers, method and tag carry over from
            // request.newBuilder().
            response = chain.proceed(builder.url(reUrl).build());

        }else if(request.body() instanceof FormBody){
            //复制post表单参数
            Request.Builder builder = request.newBuilder();
            FormBody.Builder params = new FormBody.Builder();

            FormBody body = (FormBody)request.body();
            if(body != null){
                //原有的键值对
                for(int i=0; i<body.size(); i++){
                    // addEncoded keeps names and values in their encoded form so they are not
                    // percent-encoded twice; for example a%20b stays a%20b rather than becoming
                    // a%2520b.
                    params.addEncoded(body.encodedName(i), body.encodedValue(i));
                }
            }
            // The original method is kept, so a PUT or PATCH with a form body stays that method,
            // now carrying the copied body.
            builder.method(request.method(), params.build());
            //创建一个新的Request
            response = chain.proceed(builder.build());

        }else {
            //创建一个新的Request
            response = chain.proceed(request);
        }
        return response;
    }

}
