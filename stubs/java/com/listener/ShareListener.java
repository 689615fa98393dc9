/**
 * Stand-in for the maker's share kit (not in the tree, not served): the outcome of a share
 * started through ShareUtils. Both callbacks do nothing unless overridden.
 */
package com.listener;

public class ShareListener {

    public void onSuccess(String shareChannel) {
    }

    public void onFailure(String shareChannel) {
    }
}
