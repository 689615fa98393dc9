package com.lormevio.app_exercises;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * The item position is fixed when the listener is built, so every row needs its own instance
 * passed to onTitleClick.
 */
@NBSInstrumented
final class ExercisesRecordItemClickListener implements View.OnClickListener {
    private final ExercisesRecordActivity activity;
    private final int position;

    ExercisesRecordItemClickListener(ExercisesRecordActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        this.activity.onTitleClick(this.position, view);
        NBSActionInstrumentation.onClickEventExit();
    }
}
