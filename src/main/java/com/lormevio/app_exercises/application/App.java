/*
 * Hands the application object to the shared core initializer when the app process starts.
 */
package com.lormevio.app_exercises.application;

import android.app.Application;

import com.lormevio.lib_core.AppInitializer;

public class App extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.getInstance().init(this);
    }
}
