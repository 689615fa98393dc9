/*
 * OkHttp interceptor that logs each request and its response through xlog's Log.d under the tag
 * "RequestLogInspector". The request itself is passed on unchanged. Bodyless, form and GET
 * requests are logged by URL alone. Other bodies are read into a buffer and appended after the URL
 * and a "?".
 */
package com.evdanix.signature;

import okio.Buffer;

import com.tencent.mars.xlog.Log;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestLogInspector implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        String strRet = "";
        Request original = chain.request();
        RequestBody body = original.body();
        StringBuilder builder = new StringBuilder();
        String method = original.method().toUpperCase();
        if (body == null || body instanceof FormBody || method.contains("GET")) {
            strRet = original.url().toString();
            builder.append(strRet);
        } else {
            Buffer buf = new Buffer();
            original.body().writeTo(buf);
            builder.append(original.url().toString());
            builder.append("?");
            builder.append(buf.readUtf8());
        }
        Response response = chain.proceed(original);

        Headers headers = response.headers().newBuilder().removeAll("Content-Encoding").removeAll("Content-Length").build();
        // bytes() consumes the response body, so a new body holding the same bytes and content
        // type is attached for callers downstream. The Content-Encoding and Content-Length headers
        // are dropped from the rebuilt response.
        byte[] responseBytes = response.body().bytes();
        String responseStr = new String(responseBytes, "UTF-8");
        Response newResponse = response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), responseBytes))
                .headers(headers)
                .build();
        Log.d("RequestLogInspector", builder.append("\nresponse:").append(response.code()).append(" content:").append(responseStr).toString());
        return newResponse;
    }

}
