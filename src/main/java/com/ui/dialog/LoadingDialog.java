package com.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import scroll.earth.com.lib_widget.R;

/**
 * Small centred spinner shown while a page waits for a request. Callers decide whether it can be
 * cancelled.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.JDialogStyle);
        setContentView(R.layout.widget_loading_dialog);
    }
}
