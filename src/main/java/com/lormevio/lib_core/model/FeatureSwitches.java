/*
 * Provides a single process-wide mutable flag that stays off until code sets it.
 */
package com.lormevio.lib_core.model;

public class FeatureSwitches {

    public static class Switch {
        public static boolean enabled = false;
    }

}
