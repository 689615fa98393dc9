package com.ui.tree;

/**
 * Holds the callback through which a TreeView in edit mode reports to its screen.
 */
public interface TreeSelection {

    interface Callback {
        /**
         * After deleteSelectedNodes took the selected nodes out of the tree.
         */
        void onNodesRemoved();

        /**
         * After a node was ticked or unticked, or after selectAll or deselectAll.
         */
        void onNodeSelectionChanged();
    }
}
