/*
 * Supplies the config PreferenceStore to Dagger by feeding SharedPreferences from the provider
 * into PreferenceModule.provideConfigPreference. create() builds the factory, and get() delegates
 * to the static provideInstance, which resolves the dependency and hands it to
 * provideConfigPreference for the null check.
 */
package com.lormevio.lib_core.di;

import android.content.SharedPreferences;

import com.lormevio.lib_core.preference.PreferenceStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfigPreferenceFactory implements Factory<PreferenceStore> {
  private final PreferenceModule module;

  private final Provider<SharedPreferences> preferencesProvider;

  public ConfigPreferenceFactory(PreferenceModule module,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public PreferenceStore get() {
    return provideInstance(module, preferencesProvider);
  }

  /**
   * Static, so a store can be obtained without a factory instance; the provider is read fresh each
   * time.
   */
  public static PreferenceStore provideInstance(PreferenceModule module,
      Provider<SharedPreferences> preferencesProvider) {
    return provideConfigPreference(module, preferencesProvider.get());
  }

  public static ConfigPreferenceFactory create(PreferenceModule module,
      Provider<SharedPreferences> preferencesProvider) {
    return new ConfigPreferenceFactory(module, preferencesProvider);
  }

  public static PreferenceStore provideConfigPreference(PreferenceModule module,
      SharedPreferences preferences) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNull(module.provideConfigPreference(preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
