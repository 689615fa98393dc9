/*
 * Forwards clicks on the right tab view to TwoTabBottomView.onRightClick. The call sits between
 * the instrumentation library's enter and exit hooks, so each click is recorded around the
 * handler.
 */
package com.ui.bottom;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class RightTabClickListener implements View.OnClickListener {

    private final TwoTabBottomView owner;

    RightTabClickListener(TwoTabBottomView owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        this.owner.onRightClick(view);
        NBSActionInstrumentation.onClickEventExit();
    }
}
