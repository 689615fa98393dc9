/*
 * Dagger factory for PreferenceHolder, which gathers four PreferenceStore instances: access token,
 * user, config and tiku. Each get() resolves all four from their providers and passes them to
 * PreferenceModule.providePreferenceHolder. A null holder is rejected with NullPointerException.
 * Nothing is kept here, so every call queries the providers again.
 */
package com.lormevio.lib_core.di;

import com.lormevio.lib_core.preference.PreferenceHolder;
import com.lormevio.lib_core.preference.PreferenceStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferenceDelegateFactory
    implements Factory<PreferenceHolder> {
  private final PreferenceModule module;

  /**
   * All four providers have the same type, so position alone decides which store lands in which
   * slot. The order access token, user, config, tiku must match in the constructor, create,
   * provideFromProviders and providePreferenceDelegate.
   */
  private final Provider<PreferenceStore> accessTokenPrefsProvider;

  private final Provider<PreferenceStore> userPrefsProvider;

  private final Provider<PreferenceStore> configPrefsProvider;

  private final Provider<PreferenceStore> tikuPrefsProvider;

  public PreferenceDelegateFactory(
      PreferenceModule module,
      Provider<PreferenceStore> accessTokenPrefsProvider,
      Provider<PreferenceStore> userPrefsProvider,
      Provider<PreferenceStore> configPrefsProvider,
      Provider<PreferenceStore> tikuPrefsProvider) {
    this.module = module;
    this.accessTokenPrefsProvider = accessTokenPrefsProvider;
    this.userPrefsProvider = userPrefsProvider;
    this.configPrefsProvider = configPrefsProvider;
    this.tikuPrefsProvider = tikuPrefsProvider;
  }

  @Override
  public PreferenceHolder get() {
    return provideFromProviders(module, accessTokenPrefsProvider, userPrefsProvider, configPrefsProvider, tikuPrefsProvider);
  }

  public static PreferenceHolder provideFromProviders(
      PreferenceModule module,
      Provider<PreferenceStore> accessTokenPrefsProvider,
      Provider<PreferenceStore> userPrefsProvider,
      Provider<PreferenceStore> configPrefsProvider,
      Provider<PreferenceStore> tikuPrefsProvider) {
    // Providers are queried left to right; if one throws, the ones after it are not queried and no
    // holder is built.
    return providePreferenceDelegate(module, accessTokenPrefsProvider.get(),
        userPrefsProvider.get(),
        configPrefsProvider.get(),
        tikuPrefsProvider.get());
  }

  public static PreferenceDelegateFactory create(
      PreferenceModule module,
      Provider<PreferenceStore> accessTokenPrefsProvider,
      Provider<PreferenceStore> userPrefsProvider,
      Provider<PreferenceStore> configPrefsProvider,
      Provider<PreferenceStore> tikuPrefsProvider) {
    return new PreferenceDelegateFactory(
        module,
        accessTokenPrefsProvider, userPrefsProvider, configPrefsProvider, tikuPrefsProvider);
  }

  /**
   * Takes resolved stores directly and keeps the same argument order as the module method it
   * calls.
   */
  public static PreferenceHolder providePreferenceDelegate(
      PreferenceModule instance,
      PreferenceStore accessTokenPrefs,
      PreferenceStore userPrefs,
      PreferenceStore configPrefs,
      PreferenceStore tikuPrefs) {
    return Preconditions.checkNotNull(
        instance.providePreferenceHolder(accessTokenPrefs, userPrefs, configPrefs, tikuPrefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
