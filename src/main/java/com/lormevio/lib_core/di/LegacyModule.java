package com.lormevio.lib_core.di;

import dagger.Module;

/**
 * Kept for the component builder's legacyModule(); it provides nothing.
 */
@Module
public final class LegacyModule {
}
