package com.ui.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a TreeView. The level, set by whoever builds the tree, picks the row's binder
 * (BaseNodeViewFactory's view type); it is not derived from the depth. Nodes start collapsed and
 * unselected.
 */
public class TreeNode<T extends TreeNodeValue> {

    private final T value;
    private TreeNode<?> parent;
    private final List<TreeNode<?>> children = new ArrayList<>();
    private int level;
    private boolean expanded;
    private boolean selected;

    public TreeNode(T value) {
        this.value = value;
    }

    /**
     * The invisible top node; a TreeView shows its descendants.
     */
    public static TreeNode<TreeNodeValue> root() {
        return new TreeNode<>(null);
    }

    public T getValue() {
        return value;
    }

    /**
     * The value's id as text, or null for a node without a value (the root).
     */
    public String getValueId() {
        return value == null ? null : String.valueOf(value.getId());
    }

    public TreeNode<?> getParent() {
        return parent;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void addChild(TreeNode<?> child) {
        child.parent = this;
        children.add(child);
    }

    public boolean hasChild() {
        return !children.isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * False for the root.
     */
    public boolean isFirstChild() {
        return parent != null && parent.children.get(0) == this;
    }

    /**
     * False for the root.
     */
    public boolean isLastChild() {
        return parent != null && parent.children.get(parent.children.size() - 1) == this;
    }

    int getLevel() {
        return level;
    }

    List<TreeNode<?>> getChildren() {
        return children;
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    void removeChild(TreeNode<?> child) {
        children.remove(child);
        child.parent = null;
    }
}
