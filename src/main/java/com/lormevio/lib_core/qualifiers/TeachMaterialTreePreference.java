/*
 * Qualifier picking the TeachMaterialTree PreferenceStore among the four PreferenceStore bindings.
 */
package com.lormevio.lib_core.qualifiers;

import javax.inject.Qualifier;

@Qualifier
public @interface TeachMaterialTreePreference {
}
