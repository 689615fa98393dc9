/*
 * Builds the app's HTTP stack for Dagger: two OkHttpClient instances with different interceptor
 * chains, and four Retrofit instances that pair a base URL from HostEnv with one of those clients
 * and one of two call adapters. The interceptors are provided here too, from UserSession,
 * ConfigSource and Build, and the clients receive them as parameters. All providers are
 * @Singleton, so within a component that honours the scope both clients receive the same logging,
 * token and retry interceptor objects. Only tikuRetrofit takes the TikuOkhttpClient client; the
 * other three use the unqualified client.
 */
package com.lormevio.lib_core.di;

import android.support.annotation.NonNull;

import com.lormevio.lib_core.env.Build;
import com.lormevio.lib_core.env.HostEnv;
import com.lormevio.lib_core.interceptor.RequestParamInterceptor;
import com.lormevio.lib_core.interceptor.RetryInterceptor;
import com.lormevio.lib_core.interceptor.SignInterceptor;
import com.lormevio.lib_core.interceptor.TokenInterceptor;
import com.lormevio.lib_core.model.ConfigSource;
import com.lormevio.lib_core.model.UserSession;
import com.lormevio.lib_core.net.NetInterceptors;
import com.lormevio.lib_core.qualifiers.FudaoRetrofit;
import com.lormevio.lib_core.qualifiers.FudaoRetrofit4Observable;
import com.lormevio.lib_core.qualifiers.OldRetrofit;
import com.lormevio.lib_core.qualifiers.TikuOkhttpClient;
import com.lormevio.lib_core.qualifiers.TikuRetrofit;
import com.lormevio.lib_core.resource.LiveDataCallAdapterFactory;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
@NBSInstrumented
public final class NetworkModule {

    /**
     * Uses the TikuOkhttpClient client, whose chain runs SignInterceptor, and returns results
     * through LiveDataCallAdapterFactory.
     */
    @Provides
    @Singleton
    @NonNull
    @TikuRetrofit
    Retrofit tikuRetrofit(
        @NonNull HostEnv env,
        @TikuOkhttpClient @NonNull OkHttpClient client,
        @NonNull Gson gson) {
        return createLiveDataRetrofit(env.tiku, gson, client);
    }


    /**
     * Points at env.old with the default client, so its requests pass through
     * RequestParamInterceptor rather than SignInterceptor.
     */
    @Provides
    @Singleton
    @NonNull
    @OldRetrofit
    Retrofit oldRetrofit(
        @NonNull HostEnv env,
        @NonNull OkHttpClient client,
        @NonNull Gson gson) {
        return createLiveDataRetrofit(env.old, gson, client);
    }


    /**
     * fudaoRetrofit and fudaoRetrofit4Observable share env.fudao and the default client and differ
     * only in the call adapter, LiveData here and RxJava 2 below, so a service interface must be
     * created from the one matching its methods' return types.
     */
    @Provides
    @Singleton
    @NonNull
    @FudaoRetrofit
    Retrofit fudaoRetrofit(
        @NonNull HostEnv env,
        @NonNull OkHttpClient client,
        @NonNull Gson gson) {
        return createLiveDataRetrofit(env.fudao, gson, client);
    }


    @Provides
    @Singleton
    @NonNull
    @FudaoRetrofit4Observable
    Retrofit fudaoRetrofit4Observable(
        @NonNull HostEnv env,
        @NonNull OkHttpClient client,
        @NonNull Gson gson) {
        return createRetrofit(env.fudao, gson, client);
    }


    /**
     * The default client; its chain has RequestParamInterceptor where the tiku client has
     * SignInterceptor.
     */
    @Provides
    @Singleton
    @NonNull
    OkHttpClient okHttpClient(
        @NonNull Build build,
        @NonNull HttpLoggingInterceptor interceptor,
        @NonNull TokenInterceptor tokenInterceptor,
        @NonNull RetryInterceptor retryInterceptor,
        @NonNull RequestParamInterceptor requestParamInterceptor) {
        return buildOkHttpClient(build, interceptor, tokenInterceptor, retryInterceptor, requestParamInterceptor);
    }

    @Provides
    @Singleton
    @NonNull
    @TikuOkhttpClient
    OkHttpClient tikuOkHttpClient(
        @NonNull Build build,
        @NonNull HttpLoggingInterceptor interceptor,
        @NonNull TokenInterceptor tokenInterceptor,
        @NonNull RetryInterceptor retryInterceptor,
        @NonNull SignInterceptor signInterceptor) {
        return buildTikuOkHttpClient(build, interceptor, tokenInterceptor, retryInterceptor, signInterceptor);
    }


    @Provides
    @Singleton
    @NonNull
    HttpLoggingInterceptor loggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // HEADERS is only the starting level; in debug builds buildOkHttpClient raises this same
        // object to BODY.
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        return interceptor;
    }

    @Provides
    @Singleton
    @NonNull
    TokenInterceptor tokenInterceptor(
        @NonNull UserSession userStore,
        @NonNull ConfigSource deviceStore,
        @NonNull Build build) {
        return new TokenInterceptor(userStore, deviceStore, build);
    }

    @Provides
    @Singleton
    @NonNull
    RequestParamInterceptor requestParamInterceptor(
        @NonNull UserSession userStore,
        @NonNull ConfigSource deviceStore,
        @NonNull Build build) {
        return new RequestParamInterceptor(userStore, deviceStore, build);
    }

    @Provides
    @Singleton
    @NonNull
    SignInterceptor signInterceptor(
        @NonNull UserSession userStore,
        @NonNull ConfigSource deviceStore,
        @NonNull Build build) {
        return new SignInterceptor(userStore, deviceStore, build);
    }

    @Provides
    @Singleton
    @NonNull
    RetryInterceptor retryInterceptor() {
        return new RetryInterceptor(1);
    }

    /**
     * Retrofit.Builder.baseUrl throws IllegalArgumentException when the URL's path does not end in
     * a slash, so each HostEnv field used here needs one.
     */
    @NonNull
    private static Retrofit createRetrofit(@NonNull String baseUrl, @NonNull Gson gson, @NonNull OkHttpClient client) {
        return new Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();
    }

    /**
     * Same as createRetrofit except the call adapter, so service methods built from it return what
     * LiveDataCallAdapterFactory adapts to instead of RxJava 2 types.
     */
    @NonNull
    private static Retrofit createLiveDataRetrofit(@NonNull String baseUrl, @NonNull Gson gson, @NonNull OkHttpClient client) {
        return new Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(new LiveDataCallAdapterFactory())
            .build();
    }


    @NonNull
    private static OkHttpClient buildOkHttpClient(
        @NonNull Build build,
        @NonNull HttpLoggingInterceptor interceptor,
        @NonNull TokenInterceptor tokenInterceptor,
        @NonNull RetryInterceptor retryInterceptor,
        @NonNull RequestParamInterceptor requestParamInterceptor) {
        // Starts from the instrumentation helper's builder instead of a plain
        // OkHttpClient.Builder, with 30-second connect, read and write timeouts.
        OkHttpClient.Builder builder = NBSOkHttp3Instrumentation.builderInit()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS);
        // The level is set on the passed interceptor object itself, so any other client holding
        // that object, such as the tiku client, logs bodies from then on; in release builds no
        // logging interceptor is added.
        if (build.isDebug()) {
            // Debug builds log full request and response bodies.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);
        }
        // Application interceptors run in the order added, so logging, when present, sees each
        // request before token and parameter handling change it, and retry runs after those two
        // but before the common and extra interceptors.
        builder.addInterceptor(tokenInterceptor);
        builder.addInterceptor(requestParamInterceptor);
        builder.addInterceptor(retryInterceptor);
        builder.addInterceptor(NetInterceptors.commonInterceptor());
        builder.addInterceptor(NetInterceptors.extraInterceptor());
        return builder.build();
    }


    @NonNull
    private static OkHttpClient buildTikuOkHttpClient(
        @NonNull Build build,
        @NonNull HttpLoggingInterceptor interceptor,
        @NonNull TokenInterceptor tokenInterceptor,
        @NonNull RetryInterceptor retryInterceptor,
        @NonNull SignInterceptor signInterceptor) {
        OkHttpClient.Builder builder = NBSOkHttp3Instrumentation.builderInit()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS);
        // Unlike buildOkHttpClient, the level is left as it is: HEADERS, unless the shared object
        // was already raised to BODY.
        if (build.isDebug()) {
            builder.addInterceptor(interceptor);
        }
        builder.addInterceptor(tokenInterceptor);
        // SignInterceptor takes the slot RequestParamInterceptor has in the default chain, after
        // the token interceptor and before retry.
        builder.addInterceptor(signInterceptor);
        builder.addInterceptor(retryInterceptor);
        builder.addInterceptor(NetInterceptors.commonInterceptor());
        builder.addInterceptor(NetInterceptors.extraInterceptor());
        return builder.build();
    }

}
