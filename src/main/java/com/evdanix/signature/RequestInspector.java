/*
 * OkHttp interceptor that replaces part of each outgoing request with a string from
 * SignatureUtils.getSignature, then passes the request on. Query-string requests keep their body,
 * and everything after "?" is replaced by the signature. Other requests keep their URL, and their
 * body is replaced by a signature computed from the old body's UTF-8 text. The one-argument
 * getSignature is used whenever keyMap or signKey is null, which is always the case after the
 * no-argument constructor.
 */
package com.evdanix.signature;

import okio.Buffer;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestInspector implements Interceptor {

    private HashMap<String, String> keyMap = null;
    private String signKey = null;

    public RequestInspector() {
    }

    public RequestInspector(HashMap<String, String> keyMap, String signKey) {
        this.keyMap = keyMap;
        this.signKey = signKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = null;
        Request original = chain.request();
        RequestBody body = original.body();
        String signature = "";
        String method = original.method().toUpperCase();
        String contentTypes = "";
        if (body != null && body.contentType() != null) {
            contentTypes = body.contentType().subtype().toUpperCase();
        }
        // GET, bodyless, JSON-typed and form requests go through the query-string path. Every
        // other body is read and re-sent as the signed string. The content type is upper-cased so
        // "application/json" matches "JSON".
        if (body == null || method.contains("GET") || (contentTypes != null && contentTypes.contains("JSON")) || body instanceof FormBody) {
            String[] uidArr = original.url().toString().split("\\?");// 拆分出地址和查询参数
            if (uidArr != null) {
                String jsonStr = null;
                String requestAddress = null;
                if (uidArr.length == 2) {
                    jsonStr = uidArr[1];
                }
                if (uidArr.length == 1) {
                    jsonStr = "";
                }
                if (keyMap == null || signKey == null) {
                    signature = SignatureUtils.getSignature(jsonStr);
                } else {
                    signature = SignatureUtils.getSignature(jsonStr, keyMap, signKey);
                }
                requestAddress = uidArr[0] + "?" + signature;

                request = original.newBuilder()
                        .method(original.method(), body)
                        .url(requestAddress)
                        .build();
            }
        } else {
            original.headers();
            // Writing the body into a Buffer and reading it as UTF-8 gives the text to sign. The
            // request then carries newBody in place of the original body.
            Buffer buf = new Buffer();
            original.body().writeTo(buf);
            String requestBodyJson = buf.readUtf8();
            if (keyMap == null || signKey == null) {
                signature = SignatureUtils.getSignature(requestBodyJson);
            } else {
                signature = SignatureUtils.getSignature(requestBodyJson, keyMap, signKey);
            }
            RequestBody newBody = null;
            // A non-empty body keeps its original content type. An empty one is re-sent as
            // form-urlencoded UTF-8.
            if (requestBodyJson != null && !requestBodyJson.equals("")) {
                newBody = RequestBody.create(body.contentType(), signature);
            } else {
                newBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), signature);
            }
            request = original.newBuilder().method(original.method(), newBody).build();
        }
        Response response = chain.proceed(request);
        return response;
    }
}
