/*
 * Supplies the Retrofit built by NetworkModule.fudaoRetrofit, which shares the fudao base URL and
 * default client with the Observable variant but adapts calls through LiveDataCallAdapterFactory.
 * Each get() resolves the three providers through provideFromProviders and provideFromArgs, then
 * calls the module afresh, since the factory keeps no instance of its own.
 */
package com.lormevio.lib_core.di;

import com.lormevio.lib_core.env.HostEnv;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class FudaoRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<HostEnv> hostEnvProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  public FudaoRetrofitFactory(
      NetworkModule module,
      Provider<HostEnv> hostEnvProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.hostEnvProvider = hostEnvProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Goes through the same public static path that code without a factory instance can call
    // directly with its own providers or values.
    return provideFromProviders(module, hostEnvProvider, okHttpClientProvider, gsonProvider);
  }

  public static FudaoRetrofitFactory create(
      NetworkModule module,
      Provider<HostEnv> hostEnvProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    return new FudaoRetrofitFactory(module, hostEnvProvider, okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideFromProviders(
      NetworkModule module,
      Provider<HostEnv> hostEnvProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    return provideFromArgs(module, hostEnvProvider.get(), okHttpClientProvider.get(), gsonProvider.get());
  }

  public static Retrofit provideFromArgs(
      NetworkModule module, HostEnv hostEnv, OkHttpClient okHttpClient, Gson gson) {
    // A null from fudaoRetrofit makes checkNotNull throw a NullPointerException with this message
    // instead of reaching the injection site.
    return Preconditions.checkNotNull(module.fudaoRetrofit(hostEnv, okHttpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
