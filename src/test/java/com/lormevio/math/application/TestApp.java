package com.lormevio.math.application;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;

/**
 * Robolectric creates this in place of App (its Test-prefixed name). The host has no native
 * libraries, so SoLoader is put in test mode before App's start-up initialises Fresco. A process
 * has one Application and ARouter keeps the first it is given; Robolectric makes one per test, so
 * the router is pointed at this one.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        try {
            Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, this);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
