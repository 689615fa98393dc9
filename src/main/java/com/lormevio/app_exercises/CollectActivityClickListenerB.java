/*
 * Turns a click into CollectActviity.onRefreshClick on the activity held since construction,
 * passing the clicked view through unchanged.
 */
package com.lormevio.app_exercises;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class CollectActivityClickListenerB implements View.OnClickListener {
    private final CollectActviity activity;

    CollectActivityClickListenerB(CollectActviity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The refresh call runs between the enter and exit hooks; any new work for this click
        // belongs inside that pair.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        this.activity.onRefreshClick(view);
        NBSActionInstrumentation.onClickEventExit();
    }
}
