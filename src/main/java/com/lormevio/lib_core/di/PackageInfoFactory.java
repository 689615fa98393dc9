/*
 * Dagger factory for PackageInfo. get() takes the Application from its provider and hands it to
 * the static BuildModule.providePackageInfo, so no module instance is held.
 */
package com.lormevio.lib_core.di;

import android.app.Application;
import android.content.pm.PackageInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PackageInfoFactory implements Factory<PackageInfo> {
  private final Provider<Application> applicationProvider;

  public PackageInfoFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PackageInfo get() {
    return provideFromProvider(applicationProvider);
  }

  public static PackageInfo provideFromProvider(
      Provider<Application> applicationProvider) {
    return providePackageInfo(applicationProvider.get());
  }

  /**
   * Stores the provider only; the Application is not read until get().
   */
  public static PackageInfoFactory create(
      Provider<Application> applicationProvider) {
    return new PackageInfoFactory(applicationProvider);
  }

  /**
   * A null PackageInfo from BuildModule raises NullPointerException with the given message instead
   * of being passed on.
   */
  public static PackageInfo providePackageInfo(Application application
  ) {
    return Preconditions.checkNotNull(
        BuildModule.providePackageInfo(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
