/*
 * Pairs a CustomDialog with its window and holds ControllerParams, the settings a
 * CustomDialog.Builder gathers before apply writes them onto that dialog. apply chooses the
 * content view and wraps it in a DialogViewHolder. It then fills in texts, binds clicks by
 * position and sets the window's gravity, background, animation, offset and size, and finally the
 * cancel and dismiss listeners. The params are plain public fields whose defaults are centered,
 * wrap-content in both directions and animated with JDialogAnimation.
 */
package com.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.StyleRes;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import scroll.earth.com.lib_widget.R;

class DialogController {

    private CustomDialog dialog;

    private Window window;

    public DialogController(CustomDialog dialog, Window window) {
        this.dialog = dialog;
        this.window = window;
    }

    public CustomDialog getDialog() {
        return dialog;
    }

    public Window getWindow() {
        return window;
    }

    public static class ControllerParams {
        public SparseArray<CharSequence> texts = new SparseArray<>();

        /**
         * Maps click position to view id, the reverse of texts: keyAt gives the position and
         * valueAt the id.
         */
        public SparseIntArray resourceIds = new SparseIntArray();

        public DialogInterface.OnCancelListener onCancelListener;

        public DialogInterface.OnDismissListener onDismissListener;

        public DialogInterface.OnKeyListener onKeyListener;

        public boolean cancelable = false;

        public View customView;

        /**
         * 0 means no layout resource was chosen.
         */
        public int customLayoutRes;

        public Context context;

        public int themeResId;

        public OnButtonClickListener listener;

        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;

        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        /**
         * In dp; apply converts it to pixels.
         */
        public int yOffset = 0;

        public int gravity = Gravity.CENTER;

        public int animationsRes = R.style.JDialogAnimation;

        public boolean animationsEnabled = true;

        public ControllerParams(Context context, @StyleRes int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public void apply(DialogController controller) {
            DialogViewHolder viewHolder = null;
            // If both a layout resource and a view were set, the view wins because it is checked
            // second. The builder clears one of them whenever the other is set.
            if (customLayoutRes != 0) {
                viewHolder = new DialogViewHolder(context, customLayoutRes);
            }
            if (customView != null) {
                viewHolder = new DialogViewHolder(context, customView);
            }
            if (viewHolder == null) {
                throw new IllegalArgumentException("请设置Dialog布局");
            }
            controller.getDialog().setContentView(viewHolder.getRootView());
            // Set before the bindings are made; each binding reads the listener only when it is
            // clicked.
            viewHolder.setListener(listener);
            // texts
            {
                int size = texts.size();
                for (int i = 0; i < size; i++) {
                    viewHolder.setText(texts.keyAt(i), texts.valueAt(i));
                }
            }
            // resourceIds
            {
                int size = resourceIds.size();
                for (int i = 0; i < size; i++) {
                    viewHolder.bindClick(resourceIds.keyAt(i), resourceIds.valueAt(i));
                }
            }
            // window param
            {
                Window window = controller.getWindow();
                window.setGravity(gravity);
                // A transparent window background, so only the content layout's own background
                // shows.
                window.setBackgroundDrawable(new ColorDrawable(0x00000000));
                if (animationsEnabled) {
                    window.setWindowAnimations(animationsRes); //设置窗口弹出动画
                }
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Converts yOffset from dp to pixels for the current display. For example, 10 dp
                // at density 3.0 gives 30 px.
                layoutParams.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, yOffset, context.getResources().getDisplayMetrics());
                layoutParams.width = width;
                layoutParams.height = height;
                window.setAttributes(layoutParams);
            }
            controller.getDialog().setOnCancelListener(onCancelListener);
            controller.getDialog().setOnDismissListener(onDismissListener);
        }
    }
}
