package com.ui.state;

/**
 * Called when the retry view of a status page is clicked.
 */
public interface OnRetryListener {
    void onRetry();
}
