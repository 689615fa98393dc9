package com.ui.tree;

/**
 * The name the tree's data classes implement TreeNodeValue under.
 */
public interface TreeNodeData extends TreeNodeValue {
}
