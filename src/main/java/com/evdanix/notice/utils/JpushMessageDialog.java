/*
 * Shows a pushed message as a scaled image inside a dialog with a close button. newInstance and
 * the chained setters fill in the entity and bitmap before display. onActivityCreated resizes the
 * bitmap and binds debounced clicks, and onClick either just closes or reports the entity to the
 * click callback and then closes. Closing through dismissAllowingStateLoss recycles and clears the
 * bitmap, so showing the same instance again finds no bitmap and dismisses at once.
 */
package com.evdanix.notice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdanix.library.duia_utils.ScreenUtils;
import com.evdanix.notice.R;
import com.evdanix.notice.api.MessageClickCallback;
import com.evdanix.notice.api.ViewCallbacks;
import com.evdanix.notice.model.JpushMessageEntity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class JpushMessageDialog extends BaseDialogHelper implements ViewCallbacks.OnViewClickListener {

    private ImageView messageView;
    private MessageClickCallback clickCallback;
    private JpushMessageEntity entity;
    /**
     * Once set, this dialog owns the bitmap. It is replaced by the BitmapUtils.resize result and
     * recycled on dismissal.
     */
    private Bitmap bitmap;

    /**
     * Sets cancel behaviour, style, message and image in one call. The click callback must still
     * be attached with setClickCallback.
     */
    public static JpushMessageDialog newInstance(boolean isCancelable,
                                                 boolean canceledOnTouchOutside,
                                                 int style,
                                                 JpushMessageEntity entity,
                                                 Bitmap bitmap) {
        JpushMessageDialog dialog = new JpushMessageDialog();
        dialog.setDialogCancelable(isCancelable);
        dialog.setTouchOutsideCancel(canceledOnTouchOutside);
        dialog.setDialogStyle(style);
        dialog.setEntity(entity);
        dialog.setBitmap(bitmap);
        return dialog;
    }

    public JpushMessageDialog setClickCallback(MessageClickCallback clickCallback) {
        this.clickCallback = clickCallback;
        return this;
    }

    public JpushMessageDialog setEntity(JpushMessageEntity entity) {
        this.entity = entity;
        return this;
    }

    public JpushMessageDialog setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    @Override
    public View onCreateView(Context context, LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.notice_dialog_jpush_message, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = getView();
        messageView = (ImageView) rootView.findViewById(R.id.dv_message);
        // A missing or already recycled bitmap closes the dialog at once, but the click bindings
        // below still run on the inflated views.
        if (bitmap != null && !bitmap.isRecycled()) {
            int screenWidth = ScreenUtils.getScreenWidth(getContext());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) messageView.getLayoutParams();
            // The image width is two thirds of the screen width; for example, a 1080 px screen
            // gives 720 px.
            layoutParams.width = (int) ((float) screenWidth * (2f / 3f));

            // 按 250dp 宽度等比缩放图片
            int viewHeight = 250 * bitmap.getHeight() / bitmap.getWidth();
            // For a 500 x 300 bitmap the height above is 250 * 300 / 500 = 150 dp, with integer
            // division truncating. Both sizes are converted from dp to pixels before resizing, and
            // the field then holds the resized bitmap, which is the one recycled later.
            bitmap = BitmapUtils.resize(bitmap, ScreenUtils.dpToPx(getContext(), 250), ScreenUtils.dpToPx(getContext(), viewHeight));
            messageView.setImageBitmap(bitmap);
        } else {
            dismissAllowingStateLoss();
        }

        BindingClickHelper.bindDebouncedClickListener(rootView.findViewById(R.id.iv_close), this);
        BindingClickHelper.bindDebouncedClickListener(messageView, this);

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // Clicks are routed by view id, so the close button and the message image must carry
        // iv_close and dv_message in the layout.
        if (id == R.id.iv_close) {
            dismissAllowingStateLoss();
        } else if (id == R.id.dv_message) {
            if (clickCallback != null) {
                clickCallback.onMessageClick(v, entity);
            }
            // The dialog closes after a message tap whether or not a callback was set.
            dismissAllowingStateLoss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        // Recycling after the super call frees the pixel memory. Nulling the field stops a later
        // dismiss from recycling it again.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
