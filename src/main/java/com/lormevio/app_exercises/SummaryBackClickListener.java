/*
 * Forwards a click to SummaryPageActivity.onBackClick, which finishes the page;
 * SummaryPageActivity sets it on the toolbar's left icon.
 */
package com.lormevio.app_exercises;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class SummaryBackClickListener implements View.OnClickListener {
    private final SummaryPageActivity activity;

    SummaryBackClickListener(SummaryPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The forwarded call runs between the enter and exit hooks; keep both around it.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        this.activity.onBackClick(view);
        NBSActionInstrumentation.onClickEventExit();
    }
}
