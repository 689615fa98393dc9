/*
 * Builds Retrofit clients for VersionApi with a Gson converter. createConfigApi builds one
 * instance on first use against the base URL chosen by AppConfig.environment and reuses it
 * afterwards. That instance has no RxJava adapter, so only its Call-returning methods work.
 * createApi builds a new client on every call, with one-minute timeouts and the RxJava2 adapter
 * that the Observable-returning download needs.
 */
package com.evdanix.onlineconfig.retrofit;

import com.evdanix.onlineconfig.manager.AppConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@NBSInstrumented
public class ApiClient {
    private static Retrofit configRetrofit;
    private static Retrofit apiRetrofit;

    public static VersionApi createConfigApi() {
        // The base URL is fixed at the first call. Later changes to AppConfig.environment do not
        // affect the cached instance.
        if (configRetrofit == null) {
            Gson gson = new GsonBuilder().create();
            OkHttpClient client = NBSOkHttp3Instrumentation.builderInit().build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(resolveBaseUrl())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
            configRetrofit = retrofit;
        }
        return configRetrofit.create(VersionApi.class);
    }

    private static String resolveBaseUrl() {
        String url = new String();
        // Environments 1, 2 and 3 map to three hosts. Any other value returns the empty string.
        switch (AppConfig.environment) {
            case 1:
                url = "http://param.so.service.example/";
                break;
            case  2:
                url = "http://param.rd.service.example/";
                break;
            case 3:
                url = "http://param.service.example/";
                break;
        }
        return url;
    }

    public static VersionApi createApi() {
        // The class lock serializes builds and the write of apiRetrofit. Each call still creates a
        // fresh client and Retrofit instance.
        synchronized(ApiClient.class) {
            Gson gson = new GsonBuilder().create();
            // Connect, read and write each get one minute. The read timeout applies between reads,
            // not to the whole body.
            OkHttpClient client = NBSOkHttp3Instrumentation.builderInit()
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .build();

            apiRetrofit = new Retrofit.Builder()
                    .baseUrl("http://api.service.example/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            return apiRetrofit.create(VersionApi.class);
        }
    }
}
