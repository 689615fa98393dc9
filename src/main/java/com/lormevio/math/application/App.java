/*
 * Multidex application that runs the shared core initializer once the base class onCreate has
 * finished.
 */
package com.lormevio.math.application;

import android.support.multidex.MultiDexApplication;

import com.lormevio.lib_core.AppInitializer;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.getInstance().init(this);
    }
}
