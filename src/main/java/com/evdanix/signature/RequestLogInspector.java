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

/**
 * Logs each request line and its response body through xlog. The response body is read fully here,
 * so the returned response carries a rebuilt body.
 */
public class RequestLogInspector implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        String strRet = "";
        Request original = chain.a();
        RequestBody body = original.d();
        StringBuilder builder = new StringBuilder();
        String method = original.b().toUpperCase();
        if (body instanceof FormBody || method.contains("GET")) {
            strRet = original.a().toString();
            builder.append(strRet);
        } else {
            Buffer buf = new Buffer();
            original.d().writeTo(buf);
            builder.append(original.a().toString());
            builder.append("?");
            builder.append(buf.p());
        }
        Response response = chain.a(original);

        // These two headers are dropped because the rebuilt body's length and encoding need not
        // match the originals.
        Headers headers = response.f().b().b("Content-Encoding").b("Content-Length").a();
        String responseStr = new String(response.g().bytes(), "UTF-8");
        Response newResponse = response.h()
                .a(ResponseBody.create(response.g().contentType(), responseStr))
                .a(headers)
                .a();
        Log.d("RequestLogInspector", builder.append("\nresponse:").append(response.b()).append(" content:").append(responseStr).toString());
        return newResponse;
    }

}
