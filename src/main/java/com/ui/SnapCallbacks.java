package com.ui;

/**
 * Holds the listener of GravitySnapHelper.
 */
public interface SnapCallbacks {

    interface OnSnapListener {
        /**
         * The list came to rest with the item at position on the snap edge.
         */
        void onSnapped(int position);
    }
}
