/*
 * Forwards a tab click to CollectActviity$3.onTabClick with the position captured at construction,
 * so each tab needs its own listener instance.
 */
package com.lormevio.app_exercises;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class CollectTabClickListener implements View.OnClickListener {
    private final CollectActviity$3 activity;
    /**
     * Fixed per instance; setting one listener on several tabs would report the same position for
     * all of them.
     */
    private final int position;

    CollectTabClickListener(CollectActviity$3 activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        this.activity.onTabClick(this.position, view);
        NBSActionInstrumentation.onClickEventExit();
    }
}
