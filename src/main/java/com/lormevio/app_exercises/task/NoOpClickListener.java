/*
 * Shared stateless listener put on the exercises icon at every bind and left there when playStatus
 * is not 1; each click passes through instrumentation to the empty KnowledgeStudyTask.ignoreClick.
 */
package com.lormevio.app_exercises.task;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class NoOpClickListener implements View.OnClickListener {
    static final View.OnClickListener instance = new NoOpClickListener();

    private NoOpClickListener() {
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        KnowledgeStudyTask.ignoreClick(view);
        NBSActionInstrumentation.onClickEventExit();
    }
}
