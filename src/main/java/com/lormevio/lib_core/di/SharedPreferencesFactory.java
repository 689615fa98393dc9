/*
 * Supplies SharedPreferences to Dagger: get() takes the Application from its provider and calls
 * PreferenceModule.provideSharedPreferences, which opens the application's default preferences
 * file. Every PreferenceStore factory depends on the SharedPreferences this produces, so it sits
 * at the root of the preference chain.
 */
package com.lormevio.lib_core.di;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
  private final PreferenceModule module;

  private final Provider<Application> applicationProvider;

  public SharedPreferencesFactory(PreferenceModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideInstance(module, applicationProvider);
  }

  public static SharedPreferences provideInstance(PreferenceModule module,
      Provider<Application> applicationProvider) {
    // The Application provider is read on each call; nothing is cached here.
    return provideSharedPreferences(module, applicationProvider.get());
  }

  public static SharedPreferencesFactory create(PreferenceModule module,
      Provider<Application> applicationProvider) {
    return new SharedPreferencesFactory(module, applicationProvider);
  }

  public static SharedPreferences provideSharedPreferences(PreferenceModule module,
      Application application) {
    // A null from the module stops injection with NullPointerException.
    return Preconditions.checkNotNull(module.provideSharedPreferences(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
