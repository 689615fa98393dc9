/*
 * Dagger module that supplies the running app's PackageInfo and a Build made from it. provideBuild
 * takes the PackageInfo from providePackageInfo, and both are singletons in their component.
 */
package com.lormevio.lib_core.di;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.lormevio.lib_core.env.Build;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The app's package info and the Build built on it.
 */
@Module
public final class BuildModule {

    @Provides
    @Singleton
    @NonNull
    static PackageInfo providePackageInfo(@NonNull Application application) {
        try {
            // Flags 0 asks only for the basic package record, with no activities, permissions or
            // signatures.
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is rethrown unchecked with its cause kept, since a @NonNull
            // provider cannot return null.
            throw new IllegalStateException(e);
        }
    }

    @Provides
    @Singleton
    @NonNull
    static Build provideBuild(@NonNull PackageInfo packageInfo) {
        return new Build(packageInfo);
    }
}
