/*
 * Supplies an OkHttpClient by resolving a Build, a logging interceptor, a token interceptor, a
 * retry interceptor and a sign interceptor and passing them in that order to the module, whose
 * chain then carries the sign interceptor rather than the request-parameter one. get() goes
 * through provideInstance, which resolves the providers, to provideClient, which calls the module
 * and checks the result for null.
 */
package com.lormevio.lib_core.di;

import com.lormevio.lib_core.env.Build;
import com.lormevio.lib_core.interceptor.RetryInterceptor;
import com.lormevio.lib_core.interceptor.SignInterceptor;
import com.lormevio.lib_core.interceptor.TokenInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Dagger factory for the OkHttpClient binding. Nothing is cached here: every get() resolves all
 * five providers and calls NetworkModule.tikuOkHttpClient again.
 */
public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Build> buildProvider;

  private final Provider<HttpLoggingInterceptor> interceptorProvider;

  /**
   * Fields are matched to parameters by position and type: dnsProvider yields the
   * TokenInterceptor, authProvider the RetryInterceptor and loggerProvider the SignInterceptor,
   * which is the order tikuOkHttpClient takes them.
   */
  private final Provider<TokenInterceptor> dnsProvider;

  private final Provider<RetryInterceptor> authProvider;

  private final Provider<SignInterceptor> loggerProvider;

  public OkHttpClientFactory(NetworkModule module,
      Provider<Build> buildProvider,
      Provider<HttpLoggingInterceptor> interceptorProvider,
      Provider<TokenInterceptor> dnsProvider,
      Provider<RetryInterceptor> authProvider,
      Provider<SignInterceptor> loggerProvider) {
    this.module = module;
    this.buildProvider = buildProvider;
    this.interceptorProvider = interceptorProvider;
    this.dnsProvider = dnsProvider;
    this.authProvider = authProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(module, buildProvider, interceptorProvider, dnsProvider, authProvider, loggerProvider);
  }

  public static OkHttpClient provideInstance(NetworkModule module,
      Provider<Build> buildProvider,
      Provider<HttpLoggingInterceptor> interceptorProvider,
      Provider<TokenInterceptor> dnsProvider,
      Provider<RetryInterceptor> authProvider,
      Provider<SignInterceptor> loggerProvider) {
    // Providers resolve left to right: build, logging interceptor, dns, auth, then logger.
    return provideClient(module, buildProvider.get(), interceptorProvider.get(), dnsProvider.get(),
        authProvider.get(), loggerProvider.get());
  }

  public static OkHttpClientFactory create(NetworkModule module,
      Provider<Build> buildProvider,
      Provider<HttpLoggingInterceptor> interceptorProvider,
      Provider<TokenInterceptor> dnsProvider,
      Provider<RetryInterceptor> authProvider,
      Provider<SignInterceptor> loggerProvider) {
    return new OkHttpClientFactory(module, buildProvider, interceptorProvider, dnsProvider, authProvider, loggerProvider);
  }

  public static OkHttpClient provideClient(NetworkModule module, Build build,
      HttpLoggingInterceptor interceptor,
      TokenInterceptor dns, RetryInterceptor auth, SignInterceptor logger) {
    // A null client from the module makes checkNotNull throw a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(module.tikuOkHttpClient(build, interceptor, dns, auth, logger), "Cannot return null from a non-@Nullable @Provides method");
  }
}
