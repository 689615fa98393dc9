/*
 * Turns a click into ExercisesRecordActivity.wrapWithStatusLayout on the activity given at
 * construction, passing the clicked view along.
 */
package com.lormevio.app_exercises;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class ExercisesRecordClickListener implements View.OnClickListener {
    private final ExercisesRecordActivity activity;

    ExercisesRecordClickListener(ExercisesRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The forwarded call runs between the enter and exit hooks; any new work for this click
        // belongs inside that pair.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        this.activity.wrapWithStatusLayout(view);
        NBSActionInstrumentation.onClickEventExit();
    }
}
