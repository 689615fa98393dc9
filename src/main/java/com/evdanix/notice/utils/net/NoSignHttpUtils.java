/*
 * Builds an OkHttp client with 60-second connect, read and write timeouts and no RequestInspector;
 * NoServiceGenerator uses it. Responses pass through one interceptor that rewrites a trailing
 * resInfo of -1 to null. In debug builds they also pass through an innermost logger of full
 * bodies, which therefore shows the text before the rewrite.
 */
package com.evdanix.notice.utils.net;

import com.evdanix.notice.utils.NoticeConfig;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.tencent.mars.xlog.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

@NBSInstrumented
public class NoSignHttpUtils {
    private static final int TIME_OUT_CONNECT = 60;
    private static final int TIME_OUT_READ = 60;

    public NoSignHttpUtils() {}

    public static OkHttpClient getOkHttp() {
        OkHttpClient.Builder builder = NBSOkHttp3Instrumentation.builderInit().connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS);
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                ResponseBody responseBody = response.body();
                // Reading the body consumes it, so a new ResponseBody is built even when nothing
                // changed. Unlike HttpUtils, an empty-string resInfo is left as it is, so
                // {"resInfo":""} reaches the converter unchanged.
                String body = responseBody.string();
                if(body.contains("resInfo\":-1}")) {
                    body = body.replace("resInfo\":-1}", "resInfo\":null}");
                }

                ResponseBody newResponseBody = ResponseBody.create(responseBody.contentType(), body);
                return response.newBuilder().body(newResponseBody).build();
            }
        });
        if(NoticeConfig.isDebug()) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.i("DUIA_HTTP", "" + message);
                }
            });
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }

        return builder.build();
    }
}
