/*
 * Supplies RequestParamInterceptor instances by calling NetworkModule.requestParamInterceptor with
 * a resolved UserSession, ConfigSource and Build. get() passes the three stored providers to
 * provideFromProviders, which resolves them and calls provideFromArgs; that method invokes the
 * module and refuses a null. Nothing is cached here, so each get() yields a new interceptor from
 * the module's constructor call.
 */
package com.lormevio.lib_core.di;

import com.lormevio.lib_core.env.Build;
import com.lormevio.lib_core.interceptor.RequestParamInterceptor;
import com.lormevio.lib_core.model.ConfigSource;
import com.lormevio.lib_core.model.UserSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RequestParamInterceptorFactory implements Factory<RequestParamInterceptor> {
  private final NetworkModule module;

  /**
   * userStoreProvider feeds the UserSession parameter and deviceStoreProvider the ConfigSource
   * parameter; the module passes both on to the interceptor's constructor.
   */
  private final Provider<UserSession> userStoreProvider;

  private final Provider<ConfigSource> deviceStoreProvider;

  private final Provider<Build> buildProvider;

  public RequestParamInterceptorFactory(
      NetworkModule module,
      Provider<UserSession> userStoreProvider,
      Provider<ConfigSource> deviceStoreProvider,
      Provider<Build> buildProvider) {
    this.module = module;
    this.userStoreProvider = userStoreProvider;
    this.deviceStoreProvider = deviceStoreProvider;
    this.buildProvider = buildProvider;
  }

  @Override
  public RequestParamInterceptor get() {
    return provideFromProviders(module, userStoreProvider, deviceStoreProvider, buildProvider);
  }

  public static RequestParamInterceptorFactory create(
      NetworkModule module,
      Provider<UserSession> userStoreProvider,
      Provider<ConfigSource> deviceStoreProvider,
      Provider<Build> buildProvider) {
    return new RequestParamInterceptorFactory(module, userStoreProvider, deviceStoreProvider, buildProvider);
  }

  public static RequestParamInterceptor provideFromProviders(
      NetworkModule module,
      Provider<UserSession> userStoreProvider,
      Provider<ConfigSource> deviceStoreProvider,
      Provider<Build> buildProvider) {
    // Resolved left to right: session, config source, then build.
    return provideFromArgs(module, userStoreProvider.get(), deviceStoreProvider.get(), buildProvider.get());
  }

  public static RequestParamInterceptor provideFromArgs(
      NetworkModule module, UserSession userSession, ConfigSource configSource, Build build) {
    // A null from the module makes checkNotNull throw a NullPointerException with this message.
    return Preconditions.checkNotNull(module.requestParamInterceptor(userSession, configSource, build), "Cannot return null from a non-@Nullable @Provides method");
  }
}
