/*
 * Lazily builds one shared Retrofit instance for the tracking API and hands out service proxies
 * from it. The OkHttp client comes from NBSOkHttp3Instrumentation.builderInit(), with a
 * StethoInterceptor as network interceptor and a RequestInspector built without a key map, so
 * requests are signed with the one-argument form. Gson converts bodies. The base URL is read from
 * TongjiConfig.apiEnv only when the instance is first built, so changing apiEnv later has no
 * effect.
 */
package com.evdanix.tongji.api;

import com.evdanix.signature.RequestInspector;
import com.evdanix.tongji.track.TongjiConfig;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@NBSInstrumented
public class TongjiApiClient {

    private static Retrofit retrofit;

    public static TongjiService getService(){
        // The class lock makes concurrent first calls build only one Retrofit. Each call still
        // returns a new proxy from retrofit.create.
        synchronized (TongjiApiClient.class) {
            if (null == retrofit) {
                Gson gson = new GsonBuilder().create();
                OkHttpClient client = NBSOkHttp3Instrumentation.builderInit().addNetworkInterceptor(new StethoInterceptor()).addInterceptor(new RequestInspector()).build();

                retrofit = new Retrofit.Builder()
                        .baseUrl(getBaseUrl())
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
            }
            return retrofit.create(TongjiService.class);

        }
    }


    private static String getBaseUrl() {
        StringBuffer urlStrBuf = new StringBuffer();
        // 1 picks the staging host and 2 the dev host. 3 and every other value pick the same
        // stats.example host. The trailing "/" lets Retrofit resolve the relative paths declared
        // in TongjiService.
        switch (TongjiConfig.apiEnv) {
            case 1:
                urlStrBuf.append("http://stats-staging.example/");
                break;
            case 2:
                urlStrBuf.append("http://stats-dev.example/");
                break;
            case 3:
                urlStrBuf.append("http://stats.example/");
                break;
            default:
                urlStrBuf.append("http://stats.example/");
                break;
        }
        return urlStrBuf.toString();
    }
}
