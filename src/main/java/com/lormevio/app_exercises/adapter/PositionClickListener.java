/*
 * Click listener holding only the adapter and a row position. Each click calls the adapter's share
 * with that position and the clicked view, between the instrumentation enter and exit calls.
 */
package com.lormevio.app_exercises.adapter;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class PositionClickListener implements View.OnClickListener {

    private final FaultRecordAdapter handler;
    /**
     * Captured once at construction and not changed afterward.
     */
    private final int position;

    PositionClickListener(FaultRecordAdapter handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void onClick(View clickedView) {
        NBSActionInstrumentation.onClickEventEnter(clickedView, this);
        handler.share(position, clickedView);
        NBSActionInstrumentation.onClickEventExit();
    }

}
