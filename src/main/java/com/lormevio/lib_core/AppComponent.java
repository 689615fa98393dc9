/*
 * Singleton-scoped Dagger component whose members come from AppGraph; DaggerAppComponent
 * implements it.
 */
package com.lormevio.lib_core;

import com.lormevio.lib_core.env.AppGraph;

import dagger.Component;

import javax.inject.Singleton;

@Component
@Singleton
public interface AppComponent extends AppGraph {
}
