/*
 * Click listener that keeps a position and a view from construction. On each click it passes both,
 * plus the view that was actually clicked, to the adapter's showDeleteDialog.
 */
package com.lormevio.app_exercises.adapter;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class ItemClickListener implements android.view.View.OnClickListener {

    private final FaultRecordAdapter handler;
    private final int position;
    /**
     * Fixed when the listener is made and may be a different view from the clickedView that
     * onClick receives.
     */
    private final View view;

    ItemClickListener(FaultRecordAdapter handler, int position, View view) {
        this.handler = handler;
        this.position = position;
        this.view = view;
    }

    @Override
    public void onClick(View clickedView) {
        NBSActionInstrumentation.onClickEventEnter(clickedView, this);
        handler.showDeleteDialog(position, view, clickedView);
        NBSActionInstrumentation.onClickEventExit();
    }

}
