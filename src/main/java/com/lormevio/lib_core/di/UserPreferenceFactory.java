/*
 * Dagger factory for the user PreferenceStore. get() pulls SharedPreferences from its provider and
 * asks PreferenceModule.provideUserPreference to build the store from them, throwing
 * NullPointerException if the module returns null.
 */
package com.lormevio.lib_core.di;

import android.content.SharedPreferences;

import com.lormevio.lib_core.preference.PreferenceStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserPreferenceFactory implements Factory<PreferenceStore> {
  private final PreferenceModule module;
  /**
   * Queried on every get(), since the factory keeps no store of its own.
   */
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public UserPreferenceFactory(
      PreferenceModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public PreferenceStore get() {
    return provideFromProvider(module, sharedPreferencesProvider);
  }

  public static PreferenceStore provideFromProvider(
      PreferenceModule preferenceModule, Provider<SharedPreferences> sharedPreferencesProvider) {
    return provideUserPreference(preferenceModule, sharedPreferencesProvider.get());
  }

  public static UserPreferenceFactory create(
      PreferenceModule preferenceModule, Provider<SharedPreferences> sharedPreferencesProvider) {
    return new UserPreferenceFactory(preferenceModule, sharedPreferencesProvider);
  }

  /**
   * Has the same shape as the provide method in AccessTokenPreferenceFactory and differs only in
   * which PreferenceModule method it calls, so the module decides which store each factory
   * produces.
   */
  public static PreferenceStore provideUserPreference(
      PreferenceModule preferenceModule, SharedPreferences sharedPreferences) {
    return Preconditions.checkNotNull(preferenceModule.provideUserPreference(sharedPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
