/*
 * Click listener that stores an adapter, a position and a view holder. On each click it hands them
 * to the adapter's resetStatus together with the clicked view, between the instrumentation enter
 * and exit calls.
 */
package com.lormevio.app_exercises.adapter;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class ChildClickListener implements android.view.View.OnClickListener {
    private final FaultRecordAdapter handler;
    private final FaultRecordAdapter.FaultRecordViewHolder target;
    private final int position;

    /**
     * Takes the position before the holder, the reverse of BoundItemClickListener's constructor,
     * so callers must not swap the two.
     */
    ChildClickListener(FaultRecordAdapter handler, int position, FaultRecordAdapter.FaultRecordViewHolder target) {
        this.handler = handler;
        this.position = position;
        this.target = target;
    }

    @Override
    public void onClick(View clickedView) {
        NBSActionInstrumentation.onClickEventEnter(clickedView, this);
        handler.resetStatus(position, target, clickedView);
        NBSActionInstrumentation.onClickEventExit();
    }

}
