package com.evdanix.notice.utils.net;

import com.evdanix.notice.utils.NoticeConfig;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Same as NoServiceGenerator, but on the HttpUtils client, so every request is signed by
 * RequestInspector. The base URL is NoticeConfig's token, read on each call; one Retrofit is
 * kept per base URL.
 */
public class ServiceGenerator {
    private static final Map<String, Retrofit> mServiceMap = new HashMap<>();

    private ServiceGenerator() {
    }

    public static <T> T getOldService(Class<T> service) {
        String urlInfo = NoticeConfig.getToken();
        synchronized (ServiceGenerator.class) {
            Retrofit retrofit = mServiceMap.get(urlInfo);
            if (retrofit == null) {
                retrofit = new Retrofit.Builder()
                        .baseUrl(urlInfo)
                        .client(HttpUtils.getOkHttp())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build();
                mServiceMap.put(urlInfo, retrofit);
            }
            return retrofit.create(service);
        }
    }
}
