package com.lormevio.lib_core.model;

import io.reactivex.l;

/**
 * Holds the current ConfigState: observe() streams it and update() pushes a new one.
 */
public abstract class ConfigSource {

    public abstract l<ConfigState> observe();

    public abstract void update(ConfigState user);
}
