/*
 * Forwards a click on a section row's go button to its holder's startExercise, using the section
 * captured at bind time.
 */
package com.lormevio.app_exercises.knowledge;

import android.view.View;

import com.lormevio.app_exercises.tree.SectionData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class SectionClickListener implements View.OnClickListener {
    private final SectionViewHolder holder;
    private final SectionData section;

    SectionClickListener(SectionViewHolder holder, SectionData section) {
        this.holder = holder;
        this.section = section;
    }

    @Override
    public void onClick(View v) {
        // These instrumentation calls mark the start and end of the click and should stay paired
        // around the delegation.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        holder.startExercise(section, v);
        NBSActionInstrumentation.onClickEventExit();
    }
}
