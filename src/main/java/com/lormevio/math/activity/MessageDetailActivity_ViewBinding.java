/*
 * Binds MessageDetailActivity's toolbar and content fields to views found by id under the given
 * root, throwing if either view is missing or of another type. unbind clears both fields and its
 * own target, so a second call does nothing.
 */
package com.lormevio.math.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormevio.math.R;
import com.ui.define.CustomToolbar;

public class MessageDetailActivity_ViewBinding implements Unbinder {
  private MessageDetailActivity target;

  @UiThread public MessageDetailActivity_ViewBinding(MessageDetailActivity target, View source) {
    this.target = target;

    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.cutomtoolbar, "field 'customToolbar'", CustomToolbar.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
  }

  @Override public void unbind() {
    if (target != null) {
      target.customToolbar = null;
      target.tv_content = null;
      target = null;
    }
  }
}
