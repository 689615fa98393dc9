/*
 * Gathers signing inputs from the user session, device config and build info, then replaces either
 * the URL query or the text body with the output of SignUtils.sign before the request proceeds.
 * Session and config streams are subscribed and disposed at once. Only values they hand over
 * during subscribe are used, and the defaults apply otherwise.
 */
package com.lormevio.lib_core.interceptor;

import android.support.annotation.NonNull;

import com.lormevio.lib_core.env.Build;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.model.ConfigSource;
import com.lormevio.lib_core.model.ConfigState;
import com.lormevio.lib_core.model.User;
import com.lormevio.lib_core.model.UserSession;
import com.lormevio.lib_core.model.UserState;
import com.lormevio.lib_core.utils.SignUtils;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * 描述：用通用参数（userId, appType, platform, serialNum）对请求参数签名，结果写入body或url参数
 */
public class SignInterceptor implements Interceptor {

    private final ConfigSource deviceStore;
    private final Build build;
    private final UserSession userStore;

    public SignInterceptor(@NonNull UserSession userSession,
                           @NonNull ConfigSource deviceSession,
                           @NonNull Build buildInfo) {
        userStore = userSession;
        deviceStore = deviceSession;
        build = buildInfo;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = null;

        // Stays "0" unless a non-null user state is delivered during subscribe; the atomic holder
        // lets the lambda write to it, since lambdas capture only effectively final locals.
        AtomicReference<String> userId = new AtomicReference<>("0");
        userStore.observe()
                .filter(UserState::isNotNull)
                .map(UserCaster.of(User.class))
                .subscribe((Consumer<User>) user -> userId.set(user.getUserId()))
                .dispose();

        AtomicLong serialNum = new AtomicLong(0);
        // Starts at the device clock and is replaced by the config's currentTimeMillis when a
        // non-null config arrives. With no config, serialNum is the local time at this call.
        serialNum.set( System.currentTimeMillis());
        deviceStore.observe()
                .filter(ConfigState::isNotNull)
                .map(PayloadCaster.of(AppConfig.class))
                .subscribe((Consumer<AppConfig>) appConfig -> serialNum.set( appConfig.currentTimeMillis() ))
                .dispose();

        String secretKey = build.signSecret();
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("userId", userId.get());
        signMap.put("appType", String.valueOf(build.apptype()));
        signMap.put("platform", build.platform());
        signMap.put("serialNum", String.valueOf(serialNum.get()) );

        Request original = chain.request();

        //本次请求的body
        RequestBody body = original.body();
        // Upper-cased so that the GET test matches any casing of the method name.
        final String method = original.method().toUpperCase();
        String contentType = "";
        if( body != null && body.contentType() != null ){
            // For example, "application/json; charset=utf-8" has the subtype "json", which becomes
            // "JSON" and selects the URL-signing branch.
            contentType = body.contentType().subtype().toUpperCase();
        }
        // GET, bodyless, JSON and multipart requests are signed in the URL query; every other body
        // is signed as form text.
        if( method.contains("GET") || body == null || (contentType != null && contentType.contains("JSON")) ||  body instanceof MultipartBody ){//get、json、表单文件混合
            final String[] url = original.url().toString().split("\\?", 2);

            if(url != null){
                // For "h/p?a=1" queries is "a=1", with no '?' it is "", and with more than one '?'
                // it is everything after the first '?'.
                String queries = url.length == 2 ? url[1] : null;
                queries = url.length == 1 ? "" : queries;

                String nowQueries = SignUtils.sign(queries, signMap, secretKey);
                // The signed query always follows exactly one '?', so a URL with no query still
                // ends up as base + "?" + the signed text.
                String nowUrl = url[0] + "?" + nowQueries;

                // The original body object is reused, so JSON and multipart payloads go out
                // untouched and only the URL carries the signature.
                request = original.newBuilder().method(original.method(), body).url(nowUrl).build();
            }

        } else{//普通表单请求
            //获取实体
            original.headers();
            // The whole body is written out and read as UTF-8, so the signature is computed over
            // raw form text such as "a=1&b=2".
            Buffer buffer = new Buffer();
            original.body().writeTo(buffer);
            String queries = buffer.readUtf8();
            String nowQueries = SignUtils.sign(queries, signMap, secretKey);

            // An empty body is given the form content type explicitly; a non-empty one keeps its
            // own type, with the signed text replacing the old content.
            if(queries == null || queries.equals("")){
                body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), nowQueries);
            }else{
                body = RequestBody.create(body.contentType(), nowQueries);
            }

            // The method and URL stay as they were; only the body is swapped.
            request = original.newBuilder().method(original.method(), body).build();
        }

        return chain.proceed(request);
    }

}
