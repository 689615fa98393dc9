/*
 * Forwards a click to SummaryPageActivity.wrapWithStatusLayout, which starts observeFinishState;
 * SummaryPageActivity sets it on the toolbar's second right icon.
 */
package com.lormevio.app_exercises;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class SummaryCollectClickListener implements View.OnClickListener {
    private final SummaryPageActivity activity;

    SummaryCollectClickListener(SummaryPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The forwarded call runs between the enter and exit hooks; keep both around it.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        this.activity.wrapWithStatusLayout(view);
        NBSActionInstrumentation.onClickEventExit();
    }
}
