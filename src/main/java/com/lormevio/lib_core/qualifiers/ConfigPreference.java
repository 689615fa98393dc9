package com.lormevio.lib_core.qualifiers;

import javax.inject.Qualifier;

/**
 * config
 */
@Qualifier
public @interface ConfigPreference {
}
