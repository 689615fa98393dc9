/*
 * Gives CustomDialog a builder whose methods rename the inherited builder steps and return
 * CommonDialog.Builder, so calls chain without casts. It adds one setting of its own, dimming
 * behind the window. create casts the parent's result to CommonDialog, which newDialog supplies,
 * then sets or clears FLAG_DIM_BEHIND on its window; build and show return the same type.
 */
package com.ui.dialog;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.WindowManager;

/**
 * CustomDialog built through the builder names some screens use (setLayout, addOnClickId,
 * fromBottom, fullWidth, build).
 */
public class CommonDialog extends CustomDialog {

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends CustomDialog.Builder {
        /**
         * Read only in create; changing it afterwards does not touch a dialog already made.
         */
        private boolean dimEnabled = true;

        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        @Override
        public Builder setText(@IdRes int viewId, CharSequence text) {
            super.setText(viewId, text);
            return this;
        }

        public Builder setLayout(@LayoutRes int layoutRes) {
            setCustomLayout(layoutRes);
            return this;
        }

        public Builder setContentView(View view) {
            setCustomView(view);
            return this;
        }

        /**
         * Whether the screen behind the dialog is dimmed; on by default.
         */
        public Builder setDimEnabled(boolean dimEnabled) {
            this.dimEnabled = dimEnabled;
            return this;
        }

        public Builder fromBottom() {
            setGravityBottom();
            return this;
        }

        public Builder fullWidth() {
            setFullWidth();
            return this;
        }

        public Builder addOnClickId(@IdRes int id) {
            addResourceId(id);
            return this;
        }

        public Builder setOnDialogClickListener(OnDialogClickListener listener) {
            setListener(listener);
            return this;
        }

        @Override
        CustomDialog newDialog(Context context, int themeResId) {
            // The casts in create and show rely on the parent builder making its dialog through
            // this method.
            return new CommonDialog(context, themeResId);
        }

        @Override
        public CommonDialog create() {
            CommonDialog dialog = (CommonDialog) super.create();
            if (dimEnabled) {
                // Cleared explicitly because dialog windows commonly dim through their theme; only
                // ever adding the flag could not turn dimming off.
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            return dialog;
        }

        public CommonDialog build() {
            return create();
        }

        @Override
        public CommonDialog show() {
            // Narrows the parent's result to CommonDialog; the cast holds for the same reason as
            // in create.
            return (CommonDialog) super.show();
        }
    }
}
