/*
 * Gives CustomDialog a second builder whose methods rename the inherited steps and return
 * JAlertDialog.Builder for chaining, plus one setting the parent builder lacks: cancelling on a
 * touch outside. create casts the parent's result to JAlertDialog, which newDialog supplies, and
 * then applies that setting only when one was given.
 */
package com.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.IdRes;
import android.support.annotation.StyleRes;
import android.view.View;

/**
 * CustomDialog built through the builder names some screens use (setContentView, setOnClick,
 * setOnButtonClickListener, setFromBottom, setWidthAndHeight).
 */
public class JAlertDialog extends CustomDialog {

    public JAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends CustomDialog.Builder {
        /**
         * Null keeps what CustomDialog does: a cancelable dialog also cancels on an outside touch.
         */
        private Boolean canceledOnTouchOutside;

        public Builder(Context context) {
            super(context);
        }

        /**
         * Takes a theme for the dialog; the one-argument form leaves the theme to
         * CustomDialog.Builder.
         */
        public Builder(Context context, @StyleRes int themeResId) {
            super(context, themeResId);
        }

        public Builder setContentView(View view) {
            setCustomView(view);
            return this;
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        /**
         * Applied after the cancelable setting. As with any Dialog, true also lets the back key
         * cancel.
         */
        public Builder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            setSize(width, height);
            return this;
        }

        /**
         * Overridden only to return this type, so the call can sit mid-chain.
         */
        @Override
        public Builder setFullWidth() {
            super.setFullWidth();
            return this;
        }

        public Builder setFromBottom() {
            setGravityBottom();
            return this;
        }

        public Builder setAnimation(@StyleRes int animationsRes) {
            setAnimations(animationsRes);
            return this;
        }

        /**
         * Adds through addResourceId, as CommonDialog's addOnClickId does, so ids count in call
         * order for the listener's position.
         */
        public Builder setOnClick(@IdRes int id) {
            addResourceId(id);
            return this;
        }

        public Builder setOnButtonClickListener(OnButtonClickListener listener) {
            setListener(listener);
            return this;
        }

        @Override
        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            super.setOnDismissListener(listener);
            return this;
        }

        @Override
        CustomDialog newDialog(Context context, int themeResId) {
            // The cast in create relies on the parent builder making its dialog through this
            // method.
            return new JAlertDialog(context, themeResId);
        }

        @Override
        public JAlertDialog create() {
            JAlertDialog dialog = (JAlertDialog) super.create();
            // The check needs the boxed field: a primitive false could not tell never set from set
            // to false, and applying it would override the parent's default.
            if (canceledOnTouchOutside != null) {
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            }
            return dialog;
        }
    }
}
