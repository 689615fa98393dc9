/*
 * Receives the clicked view and the position that addResourceId gave its id.
 */
package com.ui.dialog;

import android.view.View;

public interface OnButtonClickListener {
    void onClick(View view, int position);
}
