/*
 * Supplies the OkHttpClient that NetworkModule.okHttpClient builds from a Build and four
 * interceptors (logging, token, retry, request-parameter). get() passes through
 * provideFromProviders, which takes one value from each provider, to provideFromArgs, which hands
 * them to the module in that order and rejects a null result. The constructor and create() only
 * store the module and providers, so nothing is resolved until get() is called.
 */
package com.lormevio.lib_core.di;

import com.lormevio.lib_core.env.Build;
import com.lormevio.lib_core.interceptor.RequestParamInterceptor;
import com.lormevio.lib_core.interceptor.RetryInterceptor;
import com.lormevio.lib_core.interceptor.TokenInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class ParamOkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * The module whose okHttpClient method does the actual building; this class only gathers its
   * arguments.
   */
  private final NetworkModule module;

  private final Provider<Build> buildProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<TokenInterceptor> tokenInterceptorProvider;

  private final Provider<RetryInterceptor> retryInterceptorProvider;

  private final Provider<RequestParamInterceptor> requestParamInterceptorProvider;

  public ParamOkHttpClientFactory(
      NetworkModule module,
      Provider<Build> buildProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<TokenInterceptor> tokenInterceptorProvider,
      Provider<RetryInterceptor> retryInterceptorProvider,
      Provider<RequestParamInterceptor> requestParamInterceptorProvider) {
    this.module = module;
    this.buildProvider = buildProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.tokenInterceptorProvider = tokenInterceptorProvider;
    this.retryInterceptorProvider = retryInterceptorProvider;
    this.requestParamInterceptorProvider = requestParamInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each call asks every provider again, so the providers' own scopes decide whether inputs are
    // shared between clients.
    return provideFromProviders(module, buildProvider, loggingInterceptorProvider, tokenInterceptorProvider, retryInterceptorProvider, requestParamInterceptorProvider);
  }

  public static ParamOkHttpClientFactory create(
      NetworkModule module,
      Provider<Build> buildProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<TokenInterceptor> tokenInterceptorProvider,
      Provider<RetryInterceptor> retryInterceptorProvider,
      Provider<RequestParamInterceptor> requestParamInterceptorProvider) {
    return new ParamOkHttpClientFactory(module, buildProvider, loggingInterceptorProvider, tokenInterceptorProvider, retryInterceptorProvider, requestParamInterceptorProvider);
  }

  public static OkHttpClient provideFromProviders(
      NetworkModule module,
      Provider<Build> buildProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<TokenInterceptor> tokenInterceptorProvider,
      Provider<RetryInterceptor> retryInterceptorProvider,
      Provider<RequestParamInterceptor> requestParamInterceptorProvider) {
    // The providers are resolved in argument order: build, logging, token, retry, then
    // request-parameter interceptor.
    return provideFromArgs(module, buildProvider.get(), loggingInterceptorProvider.get(), tokenInterceptorProvider.get(), retryInterceptorProvider.get(), requestParamInterceptorProvider.get());
  }

  public static OkHttpClient provideFromArgs(
      NetworkModule module,
      Build build,
      HttpLoggingInterceptor httpLoggingInterceptor,
      TokenInterceptor tokenInterceptor,
      RetryInterceptor retryInterceptor,
      RequestParamInterceptor requestParamInterceptor) {
    // If the module returns null, checkNotNull throws a NullPointerException with this message, so
    // no caller ever receives a null client.
    return Preconditions.checkNotNull(module.okHttpClient(build, httpLoggingInterceptor, tokenInterceptor, retryInterceptor, requestParamInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
