/*
 * Dagger factory that returns the Application held by an AppModule. get() goes through
 * provideFromModule to provideApplication, which throws NullPointerException if the module holds
 * null.
 */
package com.lormevio.lib_core.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationFactory implements Factory<Application> {
  private final AppModule module;

  public ApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return provideFromModule(module);
  }

  public static Application provideFromModule(AppModule instance) {
    return provideApplication(instance);
  }

  /**
   * Stores the module only; no Application is read until get().
   */
  public static ApplicationFactory create(AppModule instance) {
    return new ApplicationFactory(instance);
  }

  public static Application provideApplication(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
