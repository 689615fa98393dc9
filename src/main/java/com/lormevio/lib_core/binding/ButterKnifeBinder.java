/*
 * Binds annotated views for an Activity, Dialog or View by dispatching to the matching ButterKnife
 * overload, checked in that order.
 */
package com.lormevio.lib_core.binding;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class ButterKnifeBinder {

    public static Unbinder bind(Object object) {
        if (object instanceof Activity) {
            return ButterKnife.bind((Activity) object);
        } else if (object instanceof Dialog) {
            return ButterKnife.bind((Dialog) object);
        } else if (object instanceof View) {
            return ButterKnife.bind((View) object);
        }
        // Any other object binds nothing and gets the shared empty Unbinder.
        return Unbinder.EMPTY;
    }
}
