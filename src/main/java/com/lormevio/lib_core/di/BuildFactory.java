/*
 * Dagger factory for Build. get() fetches a PackageInfo from its provider and hands it to the
 * static BuildModule.provideBuild, so no module instance is needed.
 */
package com.lormevio.lib_core.di;

import android.content.pm.PackageInfo;

import com.lormevio.lib_core.env.Build;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BuildFactory implements Factory<Build> {
  private final Provider<PackageInfo> packageInfoProvider;

  public BuildFactory(Provider<PackageInfo> packageInfoProvider) {
    this.packageInfoProvider = packageInfoProvider;
  }

  @Override
  public Build get() {
    return provideFromProvider(packageInfoProvider);
  }

  public static Build provideFromProvider(
      Provider<PackageInfo> packageInfoProvider) {
    return provideBuild(packageInfoProvider.get());
  }

  public static BuildFactory create(
      Provider<PackageInfo> packageInfoProvider) {
    return new BuildFactory(packageInfoProvider);
  }

  /**
   * A null Build from BuildModule becomes a NullPointerException carrying the given message.
   */
  public static Build provideBuild(PackageInfo packageInfo) {
    return Preconditions.checkNotNull(
        BuildModule.provideBuild(packageInfo), "Cannot return null from a non-@Nullable @Provides method");
  }
}
