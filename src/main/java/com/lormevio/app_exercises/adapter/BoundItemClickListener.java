/*
 * Click listener for a row of FaultRecordAdapter. It keeps the adapter, the row's view holder and
 * a position given at construction. On each click it passes all three, plus the clicked view, to
 * the adapter's toggleAnalysis.
 */
package com.lormevio.app_exercises.adapter;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class BoundItemClickListener implements android.view.View.OnClickListener {

    private final FaultRecordAdapter handler;
    private final FaultRecordAdapter.FaultRecordViewHolder target;
    /**
     * Captured once when the listener is built and never updated, so it is the row index from bind
     * time.
     */
    private final int position;

    BoundItemClickListener(FaultRecordAdapter handler, FaultRecordAdapter.FaultRecordViewHolder target, int position) {
        this.handler = handler;
        this.target = target;
        this.position = position;
    }

    @Override
    public void onClick(View clickedView) {
        NBSActionInstrumentation.onClickEventEnter(clickedView, this);
        handler.toggleAnalysis(target, position, clickedView);
        NBSActionInstrumentation.onClickEventExit();
    }

}
