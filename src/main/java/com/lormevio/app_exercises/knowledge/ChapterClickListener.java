/*
 * Forwards a click on a chapter row's go button to its holder's startExercise, using the chapter
 * captured at bind time.
 */
package com.lormevio.app_exercises.knowledge;

import android.view.View;

import com.lormevio.app_exercises.tree.ChapterData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class ChapterClickListener implements View.OnClickListener {
    private final ChapterViewHolder holder;
    private final ChapterData exercise;

    ChapterClickListener(ChapterViewHolder holder, ChapterData exercise) {
        this.holder = holder;
        this.exercise = exercise;
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the real work so the instrumentation library sees the
        // start and end of this click; keep them paired around the handler body.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        holder.startExercise(exercise, v);
        NBSActionInstrumentation.onClickEventExit();
    }
}
