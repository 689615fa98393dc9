/*
 * Creates Retrofit service proxies that use the 60-second client from NoSignHttpUtils, Gson
 * conversion and RxJava2 call adapters. The old and pay services both use the value returned by
 * NoticeConfig.getToken() as base URL, read once at class load. A Retrofit built for that URL is
 * kept in the map and reused, while any other URL gets a new Retrofit on every call.
 */
package com.evdanix.notice.utils.net;

import com.evdanix.notice.utils.NoticeConfig;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NoServiceGenerator {
    private static final String DOMAIN_OLD;
    private static Map<String, Retrofit> mServiceMap;

    private NoServiceGenerator() {
    }

    public static <T> T getOldService(Class<T> service) {
        return getCustomService(DOMAIN_OLD, service);
    }

    public static <T> T getPayService(Class<T> service) {
        return getCustomService(DOMAIN_OLD, service);
    }

    public static <T> T getCustomService(String urlInfo, Class<T> service) {
        // Within this class every map lookup and insert runs under this lock, so two callers
        // cannot both build and store an instance for the default URL.
        synchronized(ServiceGenerator.class) {
            Retrofit retrofit = mServiceMap.get(urlInfo);
            if(retrofit == null) {
                retrofit = getRetrofit(urlInfo);
                // Only the default domain is cached.
                if(DOMAIN_OLD.equals(urlInfo)) {
                    mServiceMap.put(urlInfo, retrofit);
                }
            }

            return createServiceFrom(retrofit, service);
        }
    }

    private static <T> T createServiceFrom(Retrofit retrofit, Class<T> service) {
        return retrofit.create(service);
    }

    private static Retrofit getRetrofit(String urlInfo) {
        return (new Retrofit.Builder()).baseUrl(urlInfo).client(NoSignHttpUtils.getOkHttp()).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
    }

    static {
        DOMAIN_OLD = NoticeConfig.getToken();
        mServiceMap = new HashMap();
    }
}
