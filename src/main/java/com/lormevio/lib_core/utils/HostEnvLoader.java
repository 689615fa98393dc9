/*
 * Reads the "env" asset as JSON and parses it into a HostEnv with the given Gson.
 */
package com.lormevio.lib_core.utils;

import android.app.Application;

import com.lormevio.lib_core.env.HostEnv;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class HostEnvLoader {
    public static HostEnv loadHostEnv(Application application, Gson gson) {
        String env = CommonUtils.readAssetFile(application, "env");
        // The instanceof test holds for every non-null gson; a null gson takes the second branch
        // and throws NullPointerException.
        HostEnv hostEnv = (HostEnv) (gson instanceof Gson ? NBSGsonInstrumentation.fromJson((Gson) gson, env, HostEnv.class) : gson.fromJson(env, HostEnv.class));
        return hostEnv;
    }
}
