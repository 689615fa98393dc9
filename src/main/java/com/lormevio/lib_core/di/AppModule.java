/*
 * Dagger module that supplies the app-wide objects. It keeps the Application given to its
 * constructor and builds Gson, HostEnv, UserSession and ConfigSource. It then builds an
 * Environment that bundles these with the build info, the preference holder and four Retrofit
 * instances. Gson is the one provided value here with no inputs; HostEnv, UserSession and
 * ConfigSource each take it, and Environment takes all of them.
 */
package com.lormevio.lib_core.di;

import android.app.Application;
import android.support.annotation.NonNull;

import com.lormevio.lib_core.model.AutoGsonTypeAdapterFactory;
import com.lormevio.lib_core.model.ClassExclusion;
import com.lormevio.lib_core.model.ConfigRepository;
import com.lormevio.lib_core.model.ConfigSource;
import com.lormevio.lib_core.model.UserSession;
import com.lormevio.lib_core.model.UserSessionImpl;
import com.lormevio.lib_core.env.Build;
import com.lormevio.lib_core.env.Environment;
import com.lormevio.lib_core.env.HostEnv;
import com.lormevio.lib_core.preference.PreferenceHolder;
import com.lormevio.lib_core.preference.PreferenceStore;
import com.lormevio.lib_core.qualifiers.AccessTokenPreference;
import com.lormevio.lib_core.qualifiers.ConfigPreference;
import com.lormevio.lib_core.qualifiers.Exclude;
import com.lormevio.lib_core.qualifiers.FudaoRetrofit;
import com.lormevio.lib_core.qualifiers.FudaoRetrofit4Observable;
import com.lormevio.lib_core.qualifiers.OldRetrofit;
import com.lormevio.lib_core.qualifiers.TikuRetrofit;
import com.lormevio.lib_core.qualifiers.UserPreference;
import com.lormevio.lib_core.utils.HostEnvLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.Module;
import dagger.Provides;

import java.lang.reflect.Modifier;

import javax.annotation.Nonnull;
import javax.inject.Singleton;

import retrofit2.Retrofit;

/**
 * description：主模块
 */
@Module
public final class AppModule {
  /**
   * The module's only state; every Application request returns this same reference.
   */
  private final Application application;

  public AppModule(final @NonNull Application application) {
    this.application = application;
  }

  /**
   * All four Retrofit arguments share one type, so only their qualifier annotations tell them
   * apart; Dagger refuses to build the graph if any qualified binding is missing.
   */
  @Provides
  @Singleton
  Environment provideEnvironment(final @NonNull PreferenceHolder preferenceDelegate,
                                 final @NonNull UserSession userType,
                                 final @NonNull ConfigSource configType,
                                 final @NonNull Build build,
                                 final @NonNull Gson gson,
                                 final @Nonnull HostEnv hostEnv,
                                 final @Nonnull @TikuRetrofit Retrofit tikuRetrofit,
                                 final @Nonnull @OldRetrofit Retrofit oldRetrofit,
                                 final @Nonnull @FudaoRetrofit Retrofit fudaoRetrofit,
                                 final @Nonnull @FudaoRetrofit4Observable Retrofit fudaoRetrofit4Observable
  ) {
    // The first build(build) is the builder's setter for the Build value; the trailing build()
    // with no arguments creates the Environment.
    return Environment.builder()
        .build(build)
        .hostEnv(hostEnv)
        .gson(gson)
        .currentConfigType(configType)
        .currentUserType(userType)
        .preferenceTypeDelegate(preferenceDelegate)
        .tikuRetrofit(tikuRetrofit)
        .oldRetrofit(oldRetrofit)
        .fudaoRetrofit(fudaoRetrofit)
        .fudaoRetrofit4Observable(fudaoRetrofit4Observable)
        .build();
  }

  @Provides
  @Singleton
  Application provideApplication() {
    return this.application;
  }

  /**
   * The shared Gson is handed to HostEnvLoader, so the loader uses the same configured instance as
   * the rest of the graph.
   */
  @Provides
  @Singleton
  HostEnv provideHostEnv(final @Nonnull Application application,
                         final @Nonnull Gson gson) {
    return HostEnvLoader.loadHostEnv(application, gson);
  }

  /**
   * The access-token and user stores are both PreferenceStore, so their qualifiers alone keep them
   * from being swapped in UserSessionImpl.
   */
  @Provides
  @Singleton
  UserSession provideCurrentUserType(final @Nonnull @AccessTokenPreference PreferenceStore
                                         accessTokenPreference, @NonNull @UserPreference PreferenceStore userPreference, @NonNull Gson gson) {
    return new UserSessionImpl(accessTokenPreference, userPreference, gson);
  }

  @Provides
  @Singleton
  ConfigSource provideConfigType(final @NonNull @ConfigPreference PreferenceStore
                                     configPreference, @NonNull Gson gson) {
    return new ConfigRepository(configPreference, gson);
  }

  /**
   * Passing only STATIC to excludeFieldsWithModifiers replaces Gson's default of STATIC plus
   * TRANSIENT, so transient fields are serialized. The exclusion strategy is keyed on the Exclude
   * annotation type.
   */
  @Provides
  @Singleton
  Gson provideGson() {
    return new GsonBuilder()
        .excludeFieldsWithModifiers(Modifier.STATIC)
        .setExclusionStrategies(new ClassExclusion(Exclude.class))
        .registerTypeAdapterFactory(new AutoGsonTypeAdapterFactory())
        .create();
  }
}
