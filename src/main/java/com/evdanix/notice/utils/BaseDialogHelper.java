/*
 * Gives the notice dialogs a shared DialogFragment base whose subclass builds the content in the
 * three-argument onCreateView, which the framework's onCreateView forwards to with getContext().
 * The touch-outside flag and gravity set here are only read in onActivityCreated, where they are
 * applied to the dialog together with a transparent window background, so they must be set before
 * the fragment is shown. onDismiss runs the fragment's own dismissal first and then the optional
 * listener.
 */
package com.evdanix.notice.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the notice dialogs: a title-less DialogFragment on a transparent window. Subclasses
 * supply the content view; cancelable, touch-outside and window gravity are set before show.
 */
public abstract class BaseDialogHelper extends DialogFragment {
    /**
     * Read once in onActivityCreated, so changing it while the dialog is already up has no effect
     * on that dialog.
     */
    private boolean touchOutsideCancel = true;
    /**
     * Passed unchanged to Window.setGravity, so any Gravity constant or combination of them works.
     */
    private int gravity = Gravity.CENTER;
    private DialogInterface.OnDismissListener onDismissListener;

    public void setDialogCancelable(boolean cancelable) {
        // Goes straight to DialogFragment, which applies it to the dialog itself, unlike the other
        // settings kept in fields here.
        setCancelable(cancelable);
    }

    public void setTouchOutsideCancel(boolean touchOutsideCancel) {
        this.touchOutsideCancel = touchOutsideCancel;
    }

    /**
     * @param gravity window gravity, e.g. Gravity.CENTER
     */
    public void setDialogStyle(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Called after the dialog has been dismissed, whichever way.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public abstract View onCreateView(Context context, LayoutInflater inflater, ViewGroup container);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; the style has to be set here in onCreate because
        // the dialog is built after it.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(getContext(), inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog, and then every window
        // setting is skipped.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(touchOutsideCancel);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent background lets the subclass layout's own shape show instead of
                // the default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(gravity);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Null unless setOnDismissListener was called; the fragment's own dismissal has already
        // run by this point.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
