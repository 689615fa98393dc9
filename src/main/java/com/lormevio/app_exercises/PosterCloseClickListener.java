/*
 * Forwards a click to PosterActivity.wrapWithStatusLayout, which finishes the activity, so the
 * poster's close button closes the page.
 */
package com.lormevio.app_exercises;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class PosterCloseClickListener implements View.OnClickListener {
    private final PosterActivity activity;

    PosterCloseClickListener(PosterActivity activity) {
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
