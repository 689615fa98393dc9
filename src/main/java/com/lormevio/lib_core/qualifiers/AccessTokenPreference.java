package com.lormevio.lib_core.qualifiers;

import javax.inject.Qualifier;

/**
 * AccessToken
 */
@Qualifier
public @interface AccessTokenPreference {
}
