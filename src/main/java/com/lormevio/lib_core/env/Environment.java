/*
 * Defines the read-only bundle of shared runtime services: a Gson, host settings, a config source,
 * a user session, a preference holder, four Retrofit instances and build info, each exposed
 * through an accessor. builder() hands out an AutoParcel_Environment.AutoBuilder that collects
 * these values and produces the immutable instance.
 */
package com.lormevio.lib_core.env;

import android.os.Parcelable;

import com.lormevio.lib_core.model.ConfigSource;
import com.lormevio.lib_core.model.UserSession;
import com.lormevio.lib_core.preference.PreferenceHolder;
import com.google.gson.Gson;

import retrofit2.Retrofit;

/**
 * <pre>
 * 运行环境信息
 * </pre>
 */
public abstract class Environment implements Parcelable {

    // General Config
    public abstract Gson gson();

    public abstract HostEnv hostEnv();

    public abstract ConfigSource currentConfigType();

    public abstract UserSession currentUserType();

    public abstract PreferenceHolder preferenceTypeDelegate();

    // Retrofit Obtainer
    public abstract Retrofit tikuRetrofit();

    public abstract Retrofit oldRetrofit();

    public abstract Retrofit fudaoRetrofit();

    public abstract Retrofit fudaoRetrofit4Observable();

    // Other Config
    public abstract Build build();

    /**
     * Each call returns a new builder, so builders are never shared between callers.
     */
    public static Builder builder() {
        return new AutoParcel_Environment.AutoBuilder();
    }

    /**
     * All ten property setters must be called before build(); otherwise build() throws an
     * IllegalStateException listing the missing names.
     */
    public abstract static class Builder {

        public abstract Builder gson(Gson gson);

        public abstract Builder hostEnv(HostEnv hostEnv);

        public abstract Builder currentConfigType(ConfigSource configType);

        public abstract Builder currentUserType(UserSession userType);

        public abstract Builder preferenceTypeDelegate(PreferenceHolder preferenceTypeDelegate);

        public abstract Builder tikuRetrofit(Retrofit retrofit);

        public abstract Builder oldRetrofit(Retrofit retrofit);

        public abstract Builder fudaoRetrofit(Retrofit retrofit);

        public abstract Builder fudaoRetrofit4Observable(Retrofit retrofit);

        /**
         * build(Build) stores the Build property, while the no-argument build() below creates the
         * Environment; the two overloads differ only by parameter.
         */
        public abstract Builder build(Build build);

        public abstract Environment build();
    }

}
