/*
 * Qualifier marking one binding apart from others sharing its type.
 */
package com.lormevio.lib_core.qualifiers;

import javax.inject.Qualifier;

@Qualifier
public @interface TikuOkhttpClient {
}
