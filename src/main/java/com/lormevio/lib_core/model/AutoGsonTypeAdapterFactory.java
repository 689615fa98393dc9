/*
 * A Gson factory that serves types annotated with AutoGson by handing Gson the adapter of a
 * generated AutoParcel_ class in the same package.
 */
package com.lormevio.lib_core.model;

import android.support.annotation.NonNull;

import com.lormevio.lib_core.qualifiers.AutoGson;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class AutoGsonTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(@NonNull Gson gson, @NonNull TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();

        if (!rawType.isAnnotationPresent(AutoGson.class)) {
            // Returning null tells Gson that this factory does not handle the type, so Gson tries
            // its other factories.
            return null;
        }

        String packageName = rawType.getPackage().getName();
        // Nested names are flattened, so com.a.Outer$Inner becomes com.a.AutoParcel_Outer_Inner.
        String adapterName = packageName + ".AutoParcel_" + rawType.getName().substring(packageName.length() + 1).replace('$', '_');
        try {
            Class<?> autoParcelType = Class.forName(adapterName);
            return (TypeAdapter<T>) gson.getAdapter(autoParcelType);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Could not load AutoParcel type " + adapterName, e);
        }
    }
}
