package com.lormevio.math.application;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric creates this in place of App (its Test-prefixed name): the host has no native
 * libraries, so SoLoader is put in test mode before App's start-up initialises Fresco.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
