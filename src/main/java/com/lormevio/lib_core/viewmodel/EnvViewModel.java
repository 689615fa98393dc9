package com.lormevio.lib_core.viewmodel;

import android.arch.lifecycle.ViewModel;

import com.lormevio.lib_core.env.Environment;

/**
 * Base for view models that receive the environment when constructed.
 */
public abstract class EnvViewModel extends ViewModel {

    protected Environment environment;

    public EnvViewModel(Environment environment) {
        this.environment = environment;
    }
}
