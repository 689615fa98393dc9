package com.lormevio.math.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Stateless shared listener that forwards clicks to TestFragment.openFaultRecord, wrapped in
 * the monitoring agent's enter and exit calls.
 */
@NBSInstrumented
final class TestClickListenerB implements View.OnClickListener {
    static final View.OnClickListener instance = new TestClickListenerB();

    private TestClickListenerB() {}

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        TestFragment.openFaultRecord(v);
        NBSActionInstrumentation.onClickEventExit();
    }
}
