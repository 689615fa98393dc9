/*
 * Declares access to the shared Environment and an inject hook taking an AppInitializer.
 */
package com.lormevio.lib_core.env;

import com.lormevio.lib_core.AppInitializer;

public interface AppGraph {

    Environment environment();

    void inject(AppInitializer appInitializer);

}
