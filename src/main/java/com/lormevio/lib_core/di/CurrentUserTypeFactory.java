/*
 * Dagger factory for UserSession. Each get() fetches the access-token store, the user store and
 * Gson from their providers and passes them to AppModule.provideCurrentUserType, rejecting a null
 * result.
 */
package com.lormevio.lib_core.di;

import com.lormevio.lib_core.model.UserSession;
import com.lormevio.lib_core.preference.PreferenceStore;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CurrentUserTypeFactory
    implements Factory<UserSession> {
  private final AppModule module;
  /**
   * This provider and userPrefsProvider share one type, so only argument position tells them
   * apart; passing them to the constructor or create in the wrong order compiles and swaps the two
   * stores.
   */
  private final Provider<PreferenceStore> accessTokenPrefsProvider;
  private final Provider<PreferenceStore> userPrefsProvider;
  private final Provider<Gson> gsonProvider;

  public CurrentUserTypeFactory(
      AppModule module,
      Provider<PreferenceStore> accessTokenPrefsProvider,
      Provider<PreferenceStore> userPrefsProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.accessTokenPrefsProvider = accessTokenPrefsProvider;
    this.userPrefsProvider = userPrefsProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public UserSession get() {
    return provideFromProviders(module, accessTokenPrefsProvider, userPrefsProvider, gsonProvider);
  }

  public static UserSession provideFromProviders(
      AppModule module,
      Provider<PreferenceStore> accessTokenPrefsProvider,
      Provider<PreferenceStore> userPrefsProvider,
      Provider<Gson> gsonProvider) {
    // The three providers are queried in argument order: access token, then user, then Gson.
    return provideCurrentUserType(module, accessTokenPrefsProvider.get(), userPrefsProvider.get(), gsonProvider.get());
  }

  public static CurrentUserTypeFactory create(
      AppModule module,
      Provider<PreferenceStore> accessTokenPrefsProvider,
      Provider<PreferenceStore> userPrefsProvider,
      Provider<Gson> gsonProvider) {
    return new CurrentUserTypeFactory(
        module,
        accessTokenPrefsProvider, userPrefsProvider, gsonProvider);
  }

  /**
   * Argument order must match AppModule.provideCurrentUserType, with the access-token store first
   * and the user store second; a null session throws NullPointerException.
   */
  public static UserSession provideCurrentUserType(
      AppModule instance,
      PreferenceStore accessTokenPreference,
      PreferenceStore userPreference,
      Gson gson) {
    return Preconditions.checkNotNull(
        instance.provideCurrentUserType(accessTokenPreference, userPreference, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
