/*
 * Supplies the Retrofit built by NetworkModule.fudaoRetrofit4Observable, the one whose calls are
 * adapted to RxJava 2 types. get() passes the stored providers to provideFromProviders, which
 * resolves a HostEnv, an OkHttpClient and a Gson and hands them to provideFromArgs, which calls
 * the module and rejects a null result. The factory keeps no built instance, so each get() asks
 * the providers and the module again.
 */
package com.lormevio.lib_core.di;

import com.lormevio.lib_core.env.HostEnv;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class FudaoRetrofit4ObservableFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<HostEnv> hostEnvProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  public FudaoRetrofit4ObservableFactory(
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
    return provideFromProviders(module, hostEnvProvider, okHttpClientProvider, gsonProvider);
  }

  public static FudaoRetrofit4ObservableFactory create(
      NetworkModule module,
      Provider<HostEnv> hostEnvProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    return new FudaoRetrofit4ObservableFactory(module, hostEnvProvider, okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideFromProviders(
      NetworkModule module,
      Provider<HostEnv> hostEnvProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    // Java evaluates the arguments left to right, so the host environment is resolved first, then
    // the client, then the Gson.
    return provideFromArgs(module, hostEnvProvider.get(), okHttpClientProvider.get(), gsonProvider.get());
  }

  public static Retrofit provideFromArgs(
      NetworkModule module, HostEnv hostEnv, OkHttpClient okHttpClient, Gson gson) {
    // If the module returns null, checkNotNull throws a NullPointerException with this message;
    // otherwise the module's instance is returned as is.
    return Preconditions.checkNotNull(module.fudaoRetrofit4Observable(hostEnv, okHttpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
