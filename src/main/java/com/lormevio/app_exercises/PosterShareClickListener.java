/*
 * Hands a click to PosterActivity.showShareDialog together with the view captured at construction,
 * which PosterActivity supplies as its root view so the dialog can snapshot the content area.
 */
package com.lormevio.app_exercises;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class PosterShareClickListener implements View.OnClickListener {
    private final PosterActivity activity;
    /**
     * Holds that root view, not the share button; the clicked button arrives separately as view.
     */
    private final View shareView;

    PosterShareClickListener(PosterActivity activity, View shareView) {
        this.activity = activity;
        this.shareView = shareView;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        this.activity.showShareDialog(this.shareView, view);
        NBSActionInstrumentation.onClickEventExit();
    }
}
