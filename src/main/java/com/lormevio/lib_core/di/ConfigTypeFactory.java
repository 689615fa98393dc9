/*
 * Dagger factory for ConfigSource. On each get() it pulls a PreferenceStore and a Gson from its
 * providers, then asks AppModule.provideConfigType to build the result, which is checked for null.
 */
package com.lormevio.lib_core.di;

import com.lormevio.lib_core.model.ConfigSource;
import com.lormevio.lib_core.preference.PreferenceStore;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfigTypeFactory
    implements Factory<ConfigSource> {
  private final AppModule module;

  /**
   * Typed only as PreferenceStore, so the caller must wire the config store here; any other store
   * of that type would be accepted too.
   */
  private final Provider<PreferenceStore> preferenceProvider;

  private final Provider<Gson> gsonProvider;

  public ConfigTypeFactory(
      AppModule module,
      Provider<PreferenceStore> preferenceProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.preferenceProvider = preferenceProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ConfigSource get() {
    return provideFromProviders(module, preferenceProvider, gsonProvider);
  }

  public static ConfigSource provideFromProviders(
      AppModule module,
      Provider<PreferenceStore> preferenceProvider,
      Provider<Gson> gsonProvider) {
    // The preference provider is queried before Gson, because Java evaluates arguments left to
    // right.
    return provideConfigType(module, preferenceProvider.get(), gsonProvider.get());
  }

  public static ConfigTypeFactory create(
      AppModule module,
      Provider<PreferenceStore> preferenceProvider,
      Provider<Gson> gsonProvider) {
    return new ConfigTypeFactory(module, preferenceProvider, gsonProvider);
  }

  public static ConfigSource provideConfigType(
      AppModule instance, PreferenceStore configPreference, Gson gson) {
    return Preconditions.checkNotNull(instance.provideConfigType(configPreference, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
