/*
 * Dagger factory for the access-token PreferenceStore. On each get() it pulls SharedPreferences
 * from its provider and passes them, with the module, to a static provide method. That method asks
 * the module for the store and rejects a null result. No instance is kept here, so every get()
 * call asks the module again.
 */
package com.lormevio.lib_core.di;

import android.content.SharedPreferences;

import com.lormevio.lib_core.preference.PreferenceStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AccessTokenPreferenceFactory implements Factory<PreferenceStore> {
  private final PreferenceModule module;
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public AccessTokenPreferenceFactory(
      PreferenceModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public PreferenceStore get() {
    return provideFromProvider(module, sharedPreferencesProvider);
  }

  /**
   * The SharedPreferences are resolved only here, so the provider is queried once per call and
   * never at construction.
   */
  public static PreferenceStore provideFromProvider(
      PreferenceModule preferenceModule, Provider<SharedPreferences> sharedPreferencesProvider) {
    return provideAccessTokenPreference(preferenceModule, sharedPreferencesProvider.get());
  }

  public static AccessTokenPreferenceFactory create(
      PreferenceModule preferenceModule, Provider<SharedPreferences> sharedPreferencesProvider) {
    return new AccessTokenPreferenceFactory(preferenceModule, sharedPreferencesProvider);
  }

  /**
   * Preconditions.checkNotNull throws NullPointerException with the given message if the module
   * returns null.
   */
  public static PreferenceStore provideAccessTokenPreference(
      PreferenceModule preferenceModule, SharedPreferences sharedPreferences) {
    return Preconditions.checkNotNull(preferenceModule.provideTeachMaterialTreePreference(sharedPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
