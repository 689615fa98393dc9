/*
 * Shows a pushed message as an image dialog with a close button. Unlike JpushMessageDialog, it
 * sets the bitmap on the view at its own size without resizing. Clicks are debounced, tapping the
 * image reports the entity to the click callback before closing, and each close recycles the
 * bitmap.
 */
package com.evdanix.notice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdanix.notice.R;
import com.evdanix.notice.api.MessageClickCallback;
import com.evdanix.notice.api.ViewCallbacks;
import com.evdanix.notice.model.JpushMessageEntity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class OtherMessageDialog extends BaseDialogHelper implements ViewCallbacks.OnViewClickListener {
    private ImageView messageView;
    private MessageClickCallback clickCallback;
    private JpushMessageEntity entity;
    private Bitmap bitmap;

    @Override
    public View onCreateView(Context context, LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.notice_dialog_other_message, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = getView();
        messageView = (ImageView) rootView.findViewById(R.id.dv_message);
        // A null or already recycled bitmap dismisses the dialog at once, but the click bindings
        // below still run.
        if (bitmap != null && !bitmap.isRecycled()) {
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
        // Clicks are routed by view id, so the layout must use iv_close and dv_message for the two
        // views.
        if (id == R.id.iv_close) {
            dismissAllowingStateLoss();
        } else if (id == R.id.dv_message) {
            if (clickCallback != null) {
                clickCallback.onMessageClick(v, entity);
            }
            // The dialog closes after a message tap even when no callback is set.
            dismissAllowingStateLoss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        // Nulling the field after recycling stops a second dismiss from recycling the bitmap
        // again.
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
