/*
 * Dagger factory for HostEnv. Each get() resolves the Application and Gson from providers, then
 * AppModule.provideHostEnv loads the host settings through HostEnvLoader; a null result throws
 * NullPointerException.
 */
package com.lormevio.lib_core.di;

import android.app.Application;

import com.lormevio.lib_core.env.HostEnv;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HostEnvFactory implements Factory<HostEnv> {
  private final AppModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<Gson> gsonProvider;

  public HostEnvFactory(
      AppModule module,
      Provider<Application> applicationProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public HostEnv get() {
    return provideFromProviders(module, applicationProvider, gsonProvider);
  }

  public static HostEnv provideFromProviders(
      AppModule module,
      Provider<Application> applicationProvider,
      Provider<Gson> gsonProvider) {
    // Application is resolved before Gson, and both are fetched on every call because this factory
    // keeps no result.
    return provideHostEnv(module, applicationProvider.get(), gsonProvider.get());
  }

  public static HostEnvFactory create(
      AppModule module,
      Provider<Application> applicationProvider,
      Provider<Gson> gsonProvider) {
    return new HostEnvFactory(module, applicationProvider, gsonProvider);
  }

  /**
   * Lets a caller that already has both inputs bypass the providers while keeping the null check.
   */
  public static HostEnv provideHostEnv(
      AppModule instance, Application application, Gson gson) {
    return Preconditions.checkNotNull(instance.provideHostEnv(application, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
