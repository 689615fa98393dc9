/*
 * Supplies the RetryInterceptor from NetworkModule.retryInterceptor; get() and provideFromModule
 * both go through provideRetryInterceptor, which calls the module and throws a
 * NullPointerException if it returns null.
 */
package com.lormevio.lib_core.di;

import com.lormevio.lib_core.interceptor.RetryInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RetryInterceptorFactory implements Factory<RetryInterceptor> {
  private final NetworkModule module;

  public RetryInterceptorFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public RetryInterceptor get() {
    return provideFromModule(module);
  }

  public static RetryInterceptor provideFromModule(NetworkModule module) {
    return provideRetryInterceptor(module);
  }

  public static RetryInterceptorFactory create(NetworkModule module) {
    return new RetryInterceptorFactory(module);
  }

  /**
   * The module constructs a new RetryInterceptor with the argument 1 on every call, so this
   * factory yields a fresh one per get().
   */
  public static RetryInterceptor provideRetryInterceptor(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.retryInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
