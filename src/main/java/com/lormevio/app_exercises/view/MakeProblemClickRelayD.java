/*
 * Click listener that forwards a tap to the given MakeProblemView's onOptionAClick. The forwarded
 * call sits between NBSActionInstrumentation enter and exit calls, so the agent records the whole
 * handler run as one click event.
 */
package com.lormevio.app_exercises.view;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class MakeProblemClickRelayD implements View.OnClickListener {

    private final MakeProblemView problemView;

    MakeProblemClickRelayD(MakeProblemView view) {
        problemView = view;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        problemView.onOptionAClick(v);
        NBSActionInstrumentation.onClickEventExit();
    }
}
