/*
 * Supplies the access-token PreferenceStore to Dagger: get() takes SharedPreferences from the
 * provider, passes them to PreferenceModule.provideAccessTokenPreference, and rejects a null
 * result. The factory keeps no instance, so any caching for the singleton scope has to happen
 * around it rather than in it.
 */
package com.lormevio.lib_core.di;

import android.content.SharedPreferences;

import com.lormevio.lib_core.preference.PreferenceStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AccessTokenPreferenceFactory2 implements Factory<PreferenceStore> {
  private final PreferenceModule module;

  private final Provider<SharedPreferences> preferencesProvider;

  public AccessTokenPreferenceFactory2(PreferenceModule module,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public PreferenceStore get() {
    return provideInstance(module, preferencesProvider);
  }

  /**
   * Calls preferencesProvider.get() on every invocation; nothing is cached at this level.
   */
  public static PreferenceStore provideInstance(PreferenceModule module,
      Provider<SharedPreferences> preferencesProvider) {
    return provideAccessTokenPreference(module, preferencesProvider.get());
  }

  public static AccessTokenPreferenceFactory2 create(PreferenceModule module,
      Provider<SharedPreferences> preferencesProvider) {
    return new AccessTokenPreferenceFactory2(module, preferencesProvider);
  }

  public static PreferenceStore provideAccessTokenPreference(PreferenceModule module,
      SharedPreferences preferences) {
    // A null from the module throws NullPointerException with this message instead of being
    // injected.
    return Preconditions.checkNotNull(module.provideAccessTokenPreference(preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
