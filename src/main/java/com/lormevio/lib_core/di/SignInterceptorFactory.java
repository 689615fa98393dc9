/*
 * Supplies SignInterceptor instances from NetworkModule.signInterceptor, the interceptor the tiku
 * client places after its token interceptor. get() hands the stored UserSession, ConfigSource and
 * Build providers to provideFromProviders, which resolves them and calls provideFromArgs; that
 * calls the module and rejects a null result. The factory stores no interceptor, so each get()
 * builds another.
 */
package com.lormevio.lib_core.di;

import com.lormevio.lib_core.env.Build;
import com.lormevio.lib_core.interceptor.SignInterceptor;
import com.lormevio.lib_core.model.ConfigSource;
import com.lormevio.lib_core.model.UserSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SignInterceptorFactory implements Factory<SignInterceptor> {
  private final NetworkModule module;

  /**
   * userStoreProvider feeds the UserSession parameter and deviceStoreProvider the ConfigSource
   * parameter of the module method.
   */
  private final Provider<UserSession> userStoreProvider;

  private final Provider<ConfigSource> deviceStoreProvider;

  private final Provider<Build> buildProvider;

  public SignInterceptorFactory(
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
  public SignInterceptor get() {
    return provideFromProviders(module, userStoreProvider, deviceStoreProvider, buildProvider);
  }

  public static SignInterceptorFactory create(
      NetworkModule module,
      Provider<UserSession> userStoreProvider,
      Provider<ConfigSource> deviceStoreProvider,
      Provider<Build> buildProvider) {
    return new SignInterceptorFactory(module, userStoreProvider, deviceStoreProvider, buildProvider);
  }

  public static SignInterceptor provideFromProviders(
      NetworkModule module,
      Provider<UserSession> userStoreProvider,
      Provider<ConfigSource> deviceStoreProvider,
      Provider<Build> buildProvider) {
    // Arguments resolve left to right, so the session is obtained before the config source and the
    // build.
    return provideFromArgs(module, userStoreProvider.get(), deviceStoreProvider.get(), buildProvider.get());
  }

  public static SignInterceptor provideFromArgs(
      NetworkModule module, UserSession userSession, ConfigSource configSource, Build build) {
    // checkNotNull throws a NullPointerException with this message if signInterceptor returns
    // null.
    return Preconditions.checkNotNull(module.signInterceptor(userSession, configSource, build), "Cannot return null from a non-@Nullable @Provides method");
  }
}
