/*
 * Shows a CustomToast built from a text or a string resource. Every show call makes a fresh toast
 * and keeps only the latest one in the toast field.
 */
package com.ui.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastShower {
    protected CustomToast toast;

    public Toast showText(final Context context, final CharSequence text) {
        // Built on the application context rather than the caller's. It replaces the reference to
        // any earlier toast without cancelling it.
        toast = new CustomToast(context.getApplicationContext());
        toast.setMessage(text);
        display();
        return toast;
    }

    private void display() {
        // A failure in show is printed and swallowed, and the toast is still returned.
        try {
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Toast showResource(final Context context, final int resId) {
        return showText(context, context.getString(resId));
    }

    // The names most callers use for showText and showResource.
    public Toast show(final Context context, final CharSequence text) {
        return showText(context, text);
    }

    public Toast show(final Context context, final int resId) {
        return showResource(context, resId);
    }

    public Toast showToast(final Context context, final CharSequence text) {
        return showText(context, text);
    }

    public Toast showToast(final Context context, final int resId) {
        return showResource(context, resId);
    }
}
