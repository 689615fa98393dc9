/*
 * Defines the contract for a configuration holder: observe its state stream and push replacement
 * states into it.
 */
package com.lormevio.lib_core.model;

import io.reactivex.Observable;

public abstract class ConfigSource {

    public abstract Observable<ConfigState> observe();

    public abstract void update(ConfigState user);
}
