/*
 * Turns a click into ExercisesActivity.wrapWithStatusLayout on the activity given at construction,
 * passing the clicked view along.
 */
package com.lormevio.app_exercises;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class ExercisesClickListener implements View.OnClickListener {
    private final ExercisesActivity activity;

    ExercisesClickListener(ExercisesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The forwarded call sits between the enter and exit hooks, so the pair must stay around
        // it.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        this.activity.wrapWithStatusLayout(view);
        NBSActionInstrumentation.onClickEventExit();
    }
}
