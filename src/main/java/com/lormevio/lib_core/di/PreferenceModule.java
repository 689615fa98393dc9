/*
 * Declares Dagger bindings for local key-value storage: one SharedPreferences opened from the
 * application's default file, four PreferenceStore bindings told apart by qualifier annotations,
 * and a PreferenceHolder that bundles the four. Every store wraps that same SharedPreferences and
 * differs only by its key, so values stay separate as long as the keys differ. All bindings are
 * @Singleton, so each is built once per component.
 */
package com.lormevio.lib_core.di;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.lormevio.lib_core.preference.PreferenceHolder;
import com.lormevio.lib_core.preference.PreferenceStore;
import com.lormevio.lib_core.preference.SharedPreferenceStore;
import com.lormevio.lib_core.qualifiers.AccessTokenPreference;
import com.lormevio.lib_core.qualifiers.ConfigPreference;
import com.lormevio.lib_core.qualifiers.TeachMaterialTreePreference;
import com.lormevio.lib_core.qualifiers.UserPreference;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public final class PreferenceModule {
    /**
     * Dagger resolves each parameter by its qualifier; without one it could not tell the four
     * PreferenceStore bindings apart, since they share a type.
     */
    @Provides
    @Singleton
    @NonNull
    PreferenceHolder providePreferenceHolder(@NonNull @UserPreference PreferenceStore userPreference,
                                                    @NonNull @ConfigPreference PreferenceStore configPreference,
                                                    @NonNull @AccessTokenPreference PreferenceStore accessTokenPreference,
                                                    @NonNull @TeachMaterialTreePreference PreferenceStore teachMaterialTreePreference){
        return new PreferenceHolder(userPreference,configPreference,accessTokenPreference,teachMaterialTreePreference);
    }

    @Provides
    @Singleton
    @NonNull
    @TeachMaterialTreePreference
    PreferenceStore provideTeachMaterialTreePreference(@NonNull SharedPreferences preferences){
        // Stored under key "TeachMaterialTree" in the default file; no default value is passed, so
        // getValue returns null until something is set.
        return new SharedPreferenceStore(preferences,"TeachMaterialTree");
    }

    @Provides
    @Singleton
    @NonNull
    @UserPreference
    PreferenceStore provideUserPreference(@NonNull SharedPreferences preferences){
        return new SharedPreferenceStore(preferences,"user");
    }

    @Provides
    @Singleton
    @NonNull
    @ConfigPreference
    PreferenceStore provideConfigPreference(@NonNull SharedPreferences preferences){
        return new SharedPreferenceStore(preferences,"config");
    }

    @Provides
    @Singleton
    @NonNull
    @AccessTokenPreference
    PreferenceStore provideAccessTokenPreference(@NonNull SharedPreferences preferences){
        return new SharedPreferenceStore(preferences,"AccessToken");
    }

    /**
     * The Application has no binding in this module, so the component must supply it.
     */
    @Provides
    @Singleton
    SharedPreferences provideSharedPreferences(@NonNull Application application){
        return PreferenceManager.getDefaultSharedPreferences(application);
    }
}
