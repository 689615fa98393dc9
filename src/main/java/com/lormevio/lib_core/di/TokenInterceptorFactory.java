/*
 * Supplies TokenInterceptor instances from NetworkModule.tokenInterceptor, the interceptor both
 * clients add right after the optional logging interceptor. get() hands the UserSession,
 * ConfigSource and Build providers to provideFromProviders, which resolves them and calls
 * provideFromArgs; that invokes the module and rejects a null. No instance is kept here, so each
 * get() constructs a new interceptor.
 */
package com.lormevio.lib_core.di;

import com.lormevio.lib_core.env.Build;
import com.lormevio.lib_core.interceptor.TokenInterceptor;
import com.lormevio.lib_core.model.ConfigSource;
import com.lormevio.lib_core.model.UserSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TokenInterceptorFactory implements Factory<TokenInterceptor> {
  private final NetworkModule module;

  /**
   * userStoreProvider feeds the UserSession parameter and deviceStoreProvider the ConfigSource
   * parameter of the module method.
   */
  private final Provider<UserSession> userStoreProvider;

  private final Provider<ConfigSource> deviceStoreProvider;

  private final Provider<Build> buildProvider;

  public TokenInterceptorFactory(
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
  public TokenInterceptor get() {
    return provideFromProviders(module, userStoreProvider, deviceStoreProvider, buildProvider);
  }

  public static TokenInterceptorFactory create(
      NetworkModule module,
      Provider<UserSession> userStoreProvider,
      Provider<ConfigSource> deviceStoreProvider,
      Provider<Build> buildProvider) {
    return new TokenInterceptorFactory(module, userStoreProvider, deviceStoreProvider, buildProvider);
  }

  public static TokenInterceptor provideFromProviders(
      NetworkModule module,
      Provider<UserSession> userStoreProvider,
      Provider<ConfigSource> deviceStoreProvider,
      Provider<Build> buildProvider) {
    // Resolved left to right: session, then config source, then build.
    return provideFromArgs(module, userStoreProvider.get(), deviceStoreProvider.get(), buildProvider.get());
  }

  public static TokenInterceptor provideFromArgs(
      NetworkModule module, UserSession userSession, ConfigSource configSource, Build build) {
    // checkNotNull throws a NullPointerException with this message if tokenInterceptor returns
    // null.
    return Preconditions.checkNotNull(module.tokenInterceptor(userSession, configSource, build), "Cannot return null from a non-@Nullable @Provides method");
  }
}
