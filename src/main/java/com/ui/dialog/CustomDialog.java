/*
 * Dialog made through a Builder that collects settings into DialogController.ControllerParams. The
 * builder methods only fill fields on params. create makes the dialog through newDialog; then
 * params.apply installs the layout, texts, click bindings and window settings through the dialog's
 * controller, and finally the cancel and dismiss behaviour is set. Each CustomDialog makes its
 * controller from its own window in the constructor, so the controller exists before apply runs. A
 * layout must be given through setCustomView or setCustomLayout, or create throws
 * IllegalArgumentException.
 */
package com.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.IdRes;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import scroll.earth.com.lib_widget.R;

public class CustomDialog extends Dialog {

    private DialogController controller;

    public CustomDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        controller = new DialogController(this, getWindow());
    }

    public static class Builder {
        private final DialogController.ControllerParams params;

        public Builder(Context context) {
            // Uses the library's JDialogStyle theme.
            this(context, R.style.JDialogStyle);
        }

        public Builder(Context context, @StyleRes int themeResId) {
            params = new DialogController.ControllerParams(context, themeResId);
        }


        /**
         * setCustomView and setCustomLayout clear each other's field, so the last of the two calls
         * decides the content.
         */
        public Builder setCustomView(View customView) {
            params.customView = customView;
            params.customLayoutRes = 0;
            return this;
        }

        public Builder setCustomLayout(int customLayoutRes) {
            params.customView = null;
            params.customLayoutRes = customLayoutRes;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        /**
         * Texts are stored by view id and only written into the views during create. A second call
         * with the same id replaces the earlier text.
         */
        public Builder setText(@IdRes int viewId, CharSequence text) {
            params.texts.put(viewId, text);
            return this;
        }

        public Builder setGravityBottom() {
            params.gravity = Gravity.BOTTOM;
            return this;
        }

        public Builder setAnimations(@StyleRes int animationsRes) {
            params.animationsRes = animationsRes;
            return this;
        }

        public Builder setAnimationsEnabled(boolean enabled) {
            params.animationsEnabled = enabled;
            return this;
        }

        /**
         * 设置dialog的宽度为整个屏幕宽度
         */
        public Builder setFullWidth() {
            // Height keeps its WRAP_CONTENT default unless setSize changes it.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            return this;
        }

        /**
         * @param width  dialog的宽度
         * @param height dialog的高度
         */
        public Builder setSize(int width, int height) {
            params.width = width;
            params.height = height;
            return this;
        }

        /**
         * 添加资源id，用来处理点击事件导入自定义布局：
         * “我已知晓”这样的按钮的id只要调用这个方法，id设置自定义id即可；
         */
        public Builder addResourceId(@IdRes int id) {
            //以当前数量作为序号保存id
            params.resourceIds.put(params.resourceIds.size(), id);
            return this;
        }

        /**
         * The position passed to onClick is the order in which addResourceId registered the id.
         * For example, adding ok and then cancel reports 0 for ok and 1 for cancel. Adding the
         * same id twice leaves that view with the later position, because the later binding
         * replaces its click listener.
         */
        public Builder setListener(OnButtonClickListener listener) {
            params.listener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            params.onDismissListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog customDialog = newDialog(params.context, params.themeResId);
            params.apply(customDialog.controller);
            customDialog.setCancelable(params.cancelable);
            // Cancelable dialogs also close when the user touches outside them.
            if (params.cancelable) {
                customDialog.setCanceledOnTouchOutside(true);
            }
            customDialog.setOnCancelListener(params.onCancelListener);
            customDialog.setOnDismissListener(params.onDismissListener);
            if (params.onKeyListener != null) {
                customDialog.setOnKeyListener(params.onKeyListener);
            }
            return customDialog;
        }

        /**
         * The dialog that create fills. Builders of CustomDialog subclasses return their own type.
         */
        CustomDialog newDialog(Context context, @StyleRes int themeResId) {
            return new CustomDialog(context, themeResId);
        }

        /**
         * Each call builds and shows a new dialog from the current params.
         */
        public CustomDialog show() {
            CustomDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
