/*
 * A Gson exclusion strategy that drops fields annotated with Exclude and every value whose class
 * is exactly the given type.
 */
package com.lormevio.lib_core.model;

import com.lormevio.lib_core.qualifiers.Exclude;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class ClassExclusion implements ExclusionStrategy {

    private final Class<?> type;

    public ClassExclusion(Class<?> type) {
        this.type = type;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        return fieldAttributes.getAnnotation(Exclude.class) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> aClass) {
        // Compares by identity, so subclasses of the type are still serialized.
        return aClass == type;
    }

}
