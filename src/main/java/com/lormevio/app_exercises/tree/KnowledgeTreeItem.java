/*
 * Pairs a view request for a knowledgeStudyRateBean with the tree node it displays and whether
 * that row can be selected. The text and view go to DefaultViewRequest. The node and the flag are
 * set once in the constructor and are only read afterwards.
 */
package com.lormevio.app_exercises.tree;

import android.view.View;

import com.lormevio.app_exercises.bean.knowledgeStudyRateBean;
import com.lormevio.lib_core.viewcache.request.DefaultViewRequest;
import com.ui.tree.TreeNode;

import java.io.Serializable;

public class KnowledgeTreeItem extends DefaultViewRequest<knowledgeStudyRateBean> implements Serializable {
    private TreeNode<KnowledgeVideoProgress> treeNode;
    private boolean itemSelectable;

    public TreeNode<KnowledgeVideoProgress> getTreeNode() {
        return treeNode;
    }

    public boolean isItemSelectable() {
        return itemSelectable;
    }

    public KnowledgeTreeItem(String text, View view, TreeNode<KnowledgeVideoProgress> treeNode, boolean itemSelectable) {
        super(text, view);
        this.treeNode = treeNode;
        this.itemSelectable = itemSelectable;
    }

}
