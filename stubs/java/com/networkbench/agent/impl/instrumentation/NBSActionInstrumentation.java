/**
 * Stand-in for the NetworkBench (Tingyun) APM agent (not served): the hooks its plugin wraps
 * around click handlers. Entering and leaving a click records nothing.
 */
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public final class NBSActionInstrumentation {

    private NBSActionInstrumentation() {
    }

    public static void onClickEventEnter(View view, Object listener) {
    }

    public static void onClickEventExit() {
    }
}
