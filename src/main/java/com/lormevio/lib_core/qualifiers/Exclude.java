/*
 * Marker annotation with no members, usable on any declaration.
 */
package com.lormevio.lib_core.qualifiers;

public @interface Exclude {
}
