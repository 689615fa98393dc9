/*
 * Holds a click listener interface that passes the clicked View.
 */
package com.evdanix.notice.api;

import android.view.View;

public class ViewCallbacks {
    public interface OnViewClickListener {
        void onClick(View view);
    }
}
