/*
 * Bundles the four qualified PreferenceStore instances so they can be injected as one object;
 * PreferenceModule builds it once as a singleton.
 */
package com.lormevio.lib_core.preference;

import android.support.annotation.NonNull;

public class PreferenceHolder {
    private PreferenceStore userPreference;
    private PreferenceStore configPreference;
    private PreferenceStore accessTokenPreference;
    private PreferenceStore teachMaterialTreePreference;
    public PreferenceHolder(@NonNull PreferenceStore userPreference,
                            @NonNull PreferenceStore configPreference,
                            @NonNull PreferenceStore accessTokenPreference,
                            @NonNull PreferenceStore teachMaterialTreePreference){
        this.userPreference = userPreference;
        this.configPreference = configPreference;
        this.accessTokenPreference = accessTokenPreference;
        this.teachMaterialTreePreference = teachMaterialTreePreference;
    }

    public PreferenceStore getTeachMaterialTree() {
        return teachMaterialTreePreference;
    }
}
