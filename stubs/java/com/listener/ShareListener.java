/**
 * Stand-in for the maker's share kit (not in the tree, not served): the outcome of a share
 * started through ShareUtils or ShareDialogHelper. Both callbacks do nothing unless overridden.
 */
package com.listener;

public class ShareListener {

    public void onSuccess(String shareChannel) {
    }

    public void onFailure(String shareChannel) {
    }

    /** A hint of the share dialog, e.g. that its data is not there yet. */
    public void onMessage(String message) {
    }

    /** A share through the share dialog that did not go through. */
    public void onError(String errorMsg) {
    }
}
