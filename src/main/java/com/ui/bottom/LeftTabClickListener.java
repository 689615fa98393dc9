/*
 * Forwards clicks on the left tab view to TwoTabBottomView.onLeftClick. The call sits between the
 * instrumentation library's enter and exit hooks, so each click is recorded around the handler.
 */
package com.ui.bottom;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class LeftTabClickListener implements View.OnClickListener {

    private final TwoTabBottomView owner;

    LeftTabClickListener(TwoTabBottomView owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        this.owner.onLeftClick(view);
        NBSActionInstrumentation.onClickEventExit();
    }
}
