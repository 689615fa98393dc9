/**
 * Stand-in for the NetworkBench (Tingyun) APM agent (not served): the agent's start-up chain.
 * Each step is accepted and nothing is measured or reported.
 */
package com.networkbench.agent.impl;

import android.content.Context;

public final class NBSAppAgent {

    private NBSAppAgent() {
    }

    public static NBSAppAgent setLicenseKey(String licenseKey) {
        return new NBSAppAgent();
    }

    public NBSAppAgent enableLogging(boolean enabled) {
        return this;
    }

    public void start(Context context) {
    }
}
