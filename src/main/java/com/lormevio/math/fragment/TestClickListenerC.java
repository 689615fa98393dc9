package com.lormevio.math.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Stateless shared listener that forwards clicks to TestFragment.openMessageCenter, wrapped in the
 * monitoring agent's enter and exit calls.
 */
@NBSInstrumented
final class TestClickListenerC implements View.OnClickListener {
    static final View.OnClickListener instance = new TestClickListenerC();

    private TestClickListenerC() {}

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        TestFragment.openMessageCenter(v);
        NBSActionInstrumentation.onClickEventExit();
    }
}
