/*
 * A confirm dialog built on BaseDialogHelper with a title, a message and left and right buttons.
 * Callers set it up through chained setters and then show it. Once the activity is created, the
 * texts are pushed into the inflated layout. Every text and the gravity are saved to and restored
 * from the instance state, but the listeners are not. After a restore, a button click just
 * dismisses the dialog.
 */
package com.evdanix.notice.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdanix.notice.R;
import com.evdanix.notice.api.ViewCallbacks;
import com.evdanix.notice.utils.BaseDialogHelper;
import com.evdanix.notice.utils.BindingClickHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class LoginOutDialog extends BaseDialogHelper implements ViewCallbacks.OnViewClickListener {
    private TextView titleView;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;
    private String title;
    private String content;
    private ViewCallbacks.OnViewClickListener leftListener;
    private ViewCallbacks.OnViewClickListener rightListener;
    private String leftText;
    private String rightText;
    /**
     * -99 means no gravity was chosen, so the content view keeps its layout gravity and nothing is
     * saved for it.
     */
    private int gravity = -99;

    /**
     * The gravity argument goes to setDialogStyle only, not to the gravity field used for the
     * content text.
     */
    public static LoginOutDialog newInstance(boolean cancelAble, boolean cancelOutside, int gravity) {
        LoginOutDialog dialog = new LoginOutDialog();
        dialog.setDialogCancelable(cancelAble);
        dialog.setTouchOutsideCancel(cancelOutside);
        dialog.setDialogStyle(gravity);
        return dialog;
    }

    public LoginOutDialog setLeftListener(ViewCallbacks.OnViewClickListener leftListener) {
        this.leftListener = leftListener;
        return this;
    }

    public LoginOutDialog setRightListener(ViewCallbacks.OnViewClickListener rightListener) {
        this.rightListener = rightListener;
        return this;
    }

    public LoginOutDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public LoginOutDialog setContent(String content) {
        this.content = content;
        return this;
    }


    @Override
    public View onCreateView(Context context, LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.notice_login_out, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restored values overwrite the setter values, and keys that were never saved come back as
        // null, or -99 for gravity.
        if (null != savedInstanceState) {
            title = savedInstanceState.getString("title");
            content = savedInstanceState.getString("content");
            leftText = savedInstanceState.getString("actionLeft");
            rightText = savedInstanceState.getString("actionRight");
            gravity = savedInstanceState.getInt("gravity", -99);
        }
        View dialog = getView();
        titleView = (TextView) dialog.findViewById(R.id.tv_title);
        contentView = (TextView) dialog.findViewById(R.id.tv_content);
        leftButton = (TextView) dialog.findViewById(R.id.tv_action_left);
        rightButton = (TextView) dialog.findViewById(R.id.tv_action_right);
        // Empty or null strings are skipped, so the layout's default text stays in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        }
        if (gravity != -99)
            contentView.setGravity(gravity);
        // Both buttons route to this dialog's onClick, which tells them apart by view id.
        BindingClickHelper.bindThrottledClick(rightButton, this);
        BindingClickHelper.bindThrottledClick(leftButton, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.tv_action_left) {
            // The caller's listener runs first and the dialog is dismissed afterwards, whether or
            // not a listener is set.
            if (null != leftListener)
                leftListener.onClick(v);
            dismiss();
        } else if (id == R.id.tv_action_right) {
            if (null != rightListener)
                rightListener.onClick(v);
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-empty values are saved, which matches the empty checks used when restoring.
        if (!TextUtils.isEmpty(title)) {
            outState.putString("title", title);
        }
        if (!TextUtils.isEmpty(content)) {
            outState.putString("content", content);
        }
        if (!TextUtils.isEmpty(leftText)) {
            outState.putString("actionLeft", leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            outState.putString("actionRight", rightText);
        }
        if (gravity != -99) {
            outState.putInt("gravity", gravity);
        }
    }
}
