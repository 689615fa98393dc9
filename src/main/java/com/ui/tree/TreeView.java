package com.ui.tree;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ui.tree.base.BaseNodeViewBinder;
import com.ui.tree.base.BaseNodeViewFactory;
import com.ui.tree.base.CheckableNodeViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the descendants of a root TreeNode as a list whose rows expand and collapse. In edit mode
 * the rows' check boxes select nodes: ticking a node ticks its descendants, and a parent is ticked
 * exactly when all its children are.
 */
public class TreeView {

    private final TreeNode<?> root;
    private final Context context;
    private final BaseNodeViewFactory factory;
    private final TreeSelection.Callback callback;
    private final RecyclerView recyclerView;
    private final NodeAdapter adapter = new NodeAdapter();
    /**
     * The rows: the nodes whose ancestors below the root are all expanded, in tree order.
     */
    private final List<TreeNode<?>> visibleNodes = new ArrayList<>();
    private boolean editMode;
    private String type;

    public TreeView(TreeNode root, Context context, BaseNodeViewFactory factory) {
        this(root, context, factory, null);
    }

    /**
     * @param callback may be null
     */
    public TreeView(TreeNode root, Context context, BaseNodeViewFactory factory,
                    TreeSelection.Callback callback) {
        this.root = root;
        this.context = context;
        this.factory = factory;
        this.callback = callback;
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        refresh();
    }

    public View getView() {
        return recyclerView;
    }

    /**
     * The kind of tree the screen built, e.g. which record list it shows.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void expandAll() {
        for (TreeNode<?> node : descendants(root)) {
            node.setExpanded(true);
        }
        refresh();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Rows are rebound, so they can show or hide their check boxes.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        refresh();
    }

    /**
     * Rebuilds the rows from the nodes and binds them again.
     */
    public void refresh() {
        visibleNodes.clear();
        addVisible(root);
        adapter.notifyDataSetChanged();
    }

    public void selectAll() {
        setSelected(root, true);
        selectionChanged();
    }

    public void deselectAll() {
        setSelected(root, false);
        selectionChanged();
    }

    /**
     * The selected nodes of every level, in tree order.
     */
    public List<TreeNode> getSelectedNodes() {
        List<TreeNode> selected = new ArrayList<>();
        for (TreeNode<?> node : descendants(root)) {
            if (node.isSelected()) {
                selected.add(node);
            }
        }
        return selected;
    }

    /**
     * Every node below the root, in tree order.
     */
    public List<TreeNode> getAllNodes() {
        return new ArrayList<TreeNode>(descendants(root));
    }

    /**
     * Value ids of the selected leaves joined by commas, e.g. "12,15"; empty when none is
     * selected.
     */
    public String getSelectedIds() {
        StringBuilder ids = new StringBuilder();
        for (TreeNode<?> node : descendants(root)) {
            if (node.isSelected() && !node.hasChild() && node.getValueId() != null) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(node.getValueId());
            }
        }
        return ids.toString();
    }

    /**
     * Takes the selected nodes, with what hangs below them, out of the tree, then reports
     * onNodesRemoved.
     */
    public void deleteSelectedNodes() {
        removeSelected(root);
        refresh();
        if (callback != null) {
            callback.onNodesRemoved();
        }
    }

    /**
     * Gives the nodes of another tree the expanded state of the nodes here that sit on the same
     * path (same levels and value ids from the root down).
     *
     * @return whether any node of the other tree had a counterpart here
     */
    public boolean copyExpandState(TreeNode newRoot) {
        Map<String, Boolean> states = new HashMap<>();
        collectStates(root, "", states);
        return applyStates(newRoot, "", states);
    }

    private static void collectStates(TreeNode<?> parent, String parentPath,
                                      Map<String, Boolean> states) {
        for (TreeNode<?> child : parent.getChildren()) {
            String path = parentPath + "/" + child.getLevel() + ":" + child.getValueId();
            states.put(path, child.isExpanded());
            collectStates(child, path, states);
        }
    }

    private static boolean applyStates(TreeNode<?> parent, String parentPath,
                                       Map<String, Boolean> states) {
        boolean matched = false;
        for (TreeNode<?> child : parent.getChildren()) {
            String path = parentPath + "/" + child.getLevel() + ":" + child.getValueId();
            Boolean expanded = states.get(path);
            if (expanded != null) {
                child.setExpanded(expanded);
                matched = true;
            }
            matched |= applyStates(child, path, states);
        }
        return matched;
    }

    private void addVisible(TreeNode<?> parent) {
        for (TreeNode<?> child : parent.getChildren()) {
            visibleNodes.add(child);
            if (child.isExpanded()) {
                addVisible(child);
            }
        }
    }

    private static List<TreeNode<?>> descendants(TreeNode<?> parent) {
        List<TreeNode<?>> nodes = new ArrayList<>();
        for (TreeNode<?> child : parent.getChildren()) {
            nodes.add(child);
            nodes.addAll(descendants(child));
        }
        return nodes;
    }

    private static void setSelected(TreeNode<?> node, boolean selected) {
        node.setSelected(selected);
        for (TreeNode<?> child : node.getChildren()) {
            setSelected(child, selected);
        }
    }

    private static void removeSelected(TreeNode<?> parent) {
        for (TreeNode<?> child : new ArrayList<>(parent.getChildren())) {
            if (child.isSelected()) {
                parent.removeChild(child);
            } else {
                removeSelected(child);
            }
        }
    }

    /**
     * Ticks or unticks a node and its descendants, then brings its ancestors in line.
     */
    private void selectNode(TreeNode<?> node, boolean selected) {
        setSelected(node, selected);
        for (TreeNode<?> parent = node.getParent(); parent != null && parent != root;
             parent = parent.getParent()) {
            boolean all = true;
            for (TreeNode<?> child : parent.getChildren()) {
                all &= child.isSelected();
            }
            parent.setSelected(all);
        }
        selectionChanged();
    }

    private void selectionChanged() {
        adapter.notifyDataSetChanged();
        if (callback != null) {
            callback.onNodeSelectionChanged();
        }
    }

    /**
     * Shows or hides the node's descendants below its row.
     */
    private void toggle(BaseNodeViewBinder binder, TreeNode<?> node) {
        int position = visibleNodes.indexOf(node);
        boolean expanded = !node.isExpanded();
        node.setExpanded(expanded);
        if (position >= 0) {
            int before = visibleNodes.size();
            visibleNodes.clear();
            addVisible(root);
            int changed = Math.abs(visibleNodes.size() - before);
            if (expanded) {
                adapter.notifyItemRangeInserted(position + 1, changed);
            } else {
                adapter.notifyItemRangeRemoved(position + 1, changed);
            }
        }
        binder.onExpandChanged(node, expanded);
    }

    private class NodeAdapter extends RecyclerView.Adapter<BaseNodeViewBinder> {
        /**
         * Layout id by level, read once from a binder over a bare View.
         */
        private final SparseIntArray layoutIds = new SparseIntArray();

        @Override
        public int getItemViewType(int position) {
            return visibleNodes.get(position).getLevel();
        }

        @Override
        public int getItemCount() {
            return visibleNodes.size();
        }

        @Override
        public BaseNodeViewBinder onCreateViewHolder(ViewGroup parent, int level) {
            int layoutId = layoutIds.get(level);
            if (layoutId == 0) {
                layoutId = factory.createViewHolder(new View(context), level).getLayoutId();
                layoutIds.put(level, layoutId);
            }
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            BaseNodeViewBinder binder = factory.createViewHolder(itemView, level);
            binder.setTreeView(TreeView.this);
            return binder;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(final BaseNodeViewBinder binder, int position) {
            final TreeNode node = visibleNodes.get(position);
            binder.bindData(node);
            binder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (node.hasChild()) {
                        toggle(binder, node);
                    }
                }
            });
            if (binder instanceof CheckableNodeViewBinder) {
                View box = binder.itemView.findViewById(
                        ((CheckableNodeViewBinder) binder).getCheckBoxId());
                if (box instanceof CompoundButton) {
                    CompoundButton checkBox = (CompoundButton) box;
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(node.isSelected());
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean checked) {
                            selectNode(node, checked);
                        }
                    });
                }
            }
        }
    }
}
