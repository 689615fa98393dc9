/**
 * Stand-in for the maker's share kit (not in the tree, not served): how the share dialog passes
 * messages back to its host.
 */
package com.listener;

public interface MessageListener {

    /** A hint, e.g. that there is nothing to share yet. */
    void showTip(String tip);

    /** The outcome of a share that did not go through. */
    void showMessage(String message);
}
