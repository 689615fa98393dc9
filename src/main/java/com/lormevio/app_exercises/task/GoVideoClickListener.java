/*
 * Click listener for the video icon. It passes its captured node and selection flag to
 * KnowledgeStudyTask.handleVideoClick, which, outside selection mode, starts the player intent
 * built in openSummary.
 */
package com.lormevio.app_exercises.task;

import android.view.View;

import com.lormevio.app_exercises.tree.KnowledgeVideoProgress;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.ui.tree.TreeNode;

@NBSInstrumented
final class GoVideoClickListener implements View.OnClickListener {
    private final KnowledgeStudyTask task;
    private final boolean itemSelectable;
    private final TreeNode<KnowledgeVideoProgress> node;

    GoVideoClickListener(KnowledgeStudyTask task, boolean itemSelectable, TreeNode<KnowledgeVideoProgress> node) {
        this.task = task;
        this.itemSelectable = itemSelectable;
        this.node = node;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // The node is the one captured at bind time, so the player reads whatever progress
        // attachView last copied into it.
        task.handleVideoClick(itemSelectable, node, view);
        NBSActionInstrumentation.onClickEventExit();
    }
}
