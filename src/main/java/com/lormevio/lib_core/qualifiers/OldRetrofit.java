/*
 * Qualifier tagging a binding so Dagger keeps it apart from others of its type.
 */
package com.lormevio.lib_core.qualifiers;

import javax.inject.Qualifier;

@Qualifier
public @interface OldRetrofit {
}
