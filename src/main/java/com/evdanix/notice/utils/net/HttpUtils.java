/*
 * Builds an OkHttp client with 5-second connect and read timeouts. Its interceptors pass each
 * request through RequestInspector, rewrite placeholder resInfo values in the response body to
 * JSON null, and in debug builds log full request and response bodies. OkHttp runs application
 * interceptors in the order they are added, so RequestInspector is outermost and the logger
 * innermost, and the log shows the body before the rewrite.
 */
package com.evdanix.notice.utils.net;

import com.evdanix.notice.utils.NoticeConfig;
import com.evdanix.signature.RequestInspector;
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
public class HttpUtils {
    private static final int TIME_OUT_CONNECT = 5;
    private static final int TIME_OUT_READ = 5;
    public HttpUtils() {
    }

    public static OkHttpClient getOkHttp() {
        OkHttpClient.Builder builder = NBSOkHttp3Instrumentation.builderInit().connectTimeout(5L, TimeUnit.SECONDS).readTimeout(5L, TimeUnit.SECONDS);
        builder.addInterceptor(new RequestInspector());
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                ResponseBody responseBody = response.body();
                // string() consumes the body stream, so the edited text must be wrapped in a new
                // ResponseBody with the original content type. Only a -1 or empty string directly
                // before a closing brace matches, e.g. {"resInfo":-1} becomes {"resInfo":null}.
                String body = responseBody.string();
                if(body.contains("resInfo\":-1}")) {
                    body = body.replace("resInfo\":-1}", "resInfo\":null}");
                }

                if(body.contains("resInfo\":\"\"}")) {
                    body = body.replace("resInfo\":\"\"}", "resInfo\":null}");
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
