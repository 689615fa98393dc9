/*
 * Forwards a click on a point row's go button to its holder's startExercise, using the point
 * captured at bind time.
 */
package com.lormevio.app_exercises.knowledge;

import android.view.View;

import com.lormevio.app_exercises.tree.PointData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class PointClickListener implements View.OnClickListener {
    private final PointViewHolder holder;
    private final PointData point;

    PointClickListener(PointViewHolder holder, PointData point) {
        this.holder = holder;
        this.point = point;
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls wrap the handler body and must stay paired
        // around it.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        holder.startExercise(point, v);
        NBSActionInstrumentation.onClickEventExit();
    }
}
