package com.lormevio.math.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Stateless shared listener that forwards clicks to TestFragment.openCollect, wrapped in the
 * monitoring agent's enter and exit calls.
 */
@NBSInstrumented
final class TestClickListenerA implements View.OnClickListener {
    static final View.OnClickListener instance = new TestClickListenerA();

    private TestClickListenerA() {}

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        TestFragment.openCollect(v);
        NBSActionInstrumentation.onClickEventExit();
    }
}
