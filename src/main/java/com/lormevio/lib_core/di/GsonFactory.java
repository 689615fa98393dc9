/*
 * Dagger factory that returns the result of AppModule.provideGson and fails with
 * NullPointerException on null. Nothing is kept here, so each get() builds a fresh Gson through
 * the module.
 */
package com.lormevio.lib_core.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GsonFactory implements Factory<Gson> {
  private final AppModule module;

  public GsonFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return provideFromModule(module);
  }

  public static Gson provideFromModule(AppModule instance) {
    return provideGson(instance);
  }

  public static GsonFactory create(AppModule instance) {
    return new GsonFactory(instance);
  }

  /**
   * The Gson configuration itself lives in AppModule.provideGson.
   */
  public static Gson provideGson(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
