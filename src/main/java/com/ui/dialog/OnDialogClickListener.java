package com.ui.dialog;

/**
 * The click listener of CommonDialog: the same callback as OnButtonClickListener, where position
 * is the order of addOnClickId calls, starting at 0.
 */
public interface OnDialogClickListener extends OnButtonClickListener {
}
