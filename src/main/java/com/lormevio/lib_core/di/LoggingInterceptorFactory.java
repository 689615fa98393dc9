/*
 * Supplies the HttpLoggingInterceptor from NetworkModule.loggingInterceptor; get() and
 * provideFromModule both reach provideLoggingInterceptor, which calls the module each time and
 * throws a NullPointerException if it returns null.
 */
package com.lormevio.lib_core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class LoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final NetworkModule module;

  public LoggingInterceptorFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return provideFromModule(module);
  }

  public static HttpLoggingInterceptor provideFromModule(NetworkModule module) {
    return provideLoggingInterceptor(module);
  }

  public static LoggingInterceptorFactory create(NetworkModule module) {
    return new LoggingInterceptorFactory(module);
  }

  /**
   * The module method constructs a new interceptor set to HEADERS on every call, so each get()
   * here yields a fresh object.
   */
  public static HttpLoggingInterceptor provideLoggingInterceptor(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.loggingInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
