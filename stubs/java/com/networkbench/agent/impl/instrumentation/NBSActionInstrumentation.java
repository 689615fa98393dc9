/**
 * Stand-in for the NetworkBench (Tingyun) APM agent (not served): the hooks its plugin wraps
 * around click and page-selection handlers. Entering and leaving one records nothing.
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

    public static void onPageSelectedEnter(int position, Object listener) {
    }

    public static void onPageSelectedExit() {
    }
}
