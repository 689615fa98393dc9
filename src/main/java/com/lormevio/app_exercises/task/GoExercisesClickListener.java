/*
 * Click listener for the exercises icon. It passes the node and selection flag captured when
 * attachView bound it to KnowledgeStudyTask.handleExercisesClick, which opens the exercises screen
 * only outside selection mode.
 */
package com.lormevio.app_exercises.task;

import android.view.View;

import com.lormevio.app_exercises.tree.KnowledgeVideoProgress;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.ui.tree.TreeNode;

@NBSInstrumented
final class GoExercisesClickListener implements View.OnClickListener {
    private final KnowledgeStudyTask task;
    private final boolean itemSelectable;
    private final TreeNode<KnowledgeVideoProgress> node;

    GoExercisesClickListener(KnowledgeStudyTask task, boolean itemSelectable, TreeNode<KnowledgeVideoProgress> node) {
        this.task = task;
        this.itemSelectable = itemSelectable;
        this.node = node;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // The call runs between the instrumentation enter and exit calls, so the agent covers the
        // whole handler.
        task.handleExercisesClick(itemSelectable, node, view);
        NBSActionInstrumentation.onClickEventExit();
    }
}
