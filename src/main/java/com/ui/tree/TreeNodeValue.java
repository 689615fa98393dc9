package com.ui.tree;

/**
 * The value a TreeNode carries; its id is the node's value id.
 */
public interface TreeNodeValue {
    int getId();
}
