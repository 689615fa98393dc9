/*
 * Shared stateless listener put on the summarize icon at every bind and left there when isMakeOut
 * is not 1; each click passes through instrumentation to the empty ignoreSummaryClick.
 */
package com.lormevio.app_exercises.task;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class NoOpSummaryClickListener implements View.OnClickListener {
    static final View.OnClickListener instance = new NoOpSummaryClickListener();

    private NoOpSummaryClickListener() {
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        KnowledgeStudyTask.ignoreSummaryClick(view);
        NBSActionInstrumentation.onClickEventExit();
    }
}
