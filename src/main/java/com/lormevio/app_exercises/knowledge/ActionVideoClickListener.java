/*
 * Click listener for the video button of a knowledge action row. It keeps the holder and tree node
 * it was built with and forwards each click to KnowledgeActionHolder.onVideoClick, which opens the
 * video only when the holder is not selectable.
 */
package com.lormevio.app_exercises.knowledge;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.ui.tree.TreeNode;

@NBSInstrumented
final class ActionVideoClickListener implements android.view.View.OnClickListener {
    private final KnowledgeActionHolder holder;
    private final TreeNode item;

    ActionVideoClickListener(KnowledgeActionHolder holder, TreeNode item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View clickedView) {
        NBSActionInstrumentation.onClickEventEnter(clickedView, this);
        holder.onVideoClick(item, clickedView);
        NBSActionInstrumentation.onClickEventExit();
    }

}
