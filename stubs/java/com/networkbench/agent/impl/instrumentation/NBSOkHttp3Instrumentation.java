/**
 * Stand-in for the NetworkBench (Tingyun) APM agent (not served): the factory its plugin puts in
 * place of `new OkHttpClient.Builder()`. It returns that plain builder, with no monitoring added.
 */
package com.networkbench.agent.impl.instrumentation;

import okhttp3.OkHttpClient;

public final class NBSOkHttp3Instrumentation {

    private NBSOkHttp3Instrumentation() {
    }

    public static OkHttpClient.Builder builderInit() {
        return new OkHttpClient.Builder();
    }
}
