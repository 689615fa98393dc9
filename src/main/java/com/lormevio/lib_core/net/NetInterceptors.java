package com.lormevio.lib_core.net;

import okhttp3.Interceptor;

/**
 * The last two interceptors of both clients; they hand the request on unchanged.
 */
public final class NetInterceptors {

    private NetInterceptors() {
    }

    public static Interceptor commonInterceptor() {
        return chain -> chain.proceed(chain.request());
    }

    public static Interceptor extraInterceptor() {
        return chain -> chain.proceed(chain.request());
    }
}
