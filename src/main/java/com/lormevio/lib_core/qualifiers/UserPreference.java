package com.lormevio.lib_core.qualifiers;

import javax.inject.Qualifier;

/**
 * user
 */
@Qualifier
public @interface UserPreference {
}
