/*
 * Single, stateless click listener for the summary button while the summary is not enabled. Each
 * click goes to the static KnowledgeActionHolder.onSummaryDisabledClick.
 */
package com.lormevio.app_exercises.knowledge;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class DisabledSummaryClickListener implements View.OnClickListener {

    /**
     * One shared instance serves every row because the listener holds no per-row data.
     */
    static final View.OnClickListener INSTANCE = new DisabledSummaryClickListener();

    private DisabledSummaryClickListener() {
    }

    @Override
    public void onClick(View clickedView) {
        NBSActionInstrumentation.onClickEventEnter(clickedView, this);
        KnowledgeActionHolder.onSummaryDisabledClick(clickedView);
        NBSActionInstrumentation.onClickEventExit();
    }

}
