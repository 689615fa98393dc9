/*
 * Shows one message, with the msg_title extra in the toolbar and the msg_content extra rendered as
 * HTML with tappable links. Views are bound by MessageDetailActivity_ViewBinding, and the
 * toolbar's back icon reaches wrapWithStatusLayout through MessageDetailBackListener, which closes
 * the page.
 */
package com.lormevio.math.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.math.R;
import com.lormevio.math.viewmodel.MessageDetailViewModel;
import com.ui.define.CustomToolbar;
import com.ui.html.compat.HtmlCompat;
import com.ui.html.compat.HtmlOptions;

@Route(path = "/math/MessageCenterDetailActivity")
public class MessageDetailActivity extends BasicArchActivity<MessageDetailViewModel> {
  @BindView(R.id.cutomtoolbar) CustomToolbar customToolbar;
  @BindView(R.id.tv_content) TextView tv_content;

  @Override protected void initViewModel() {
    viewModel =
      ViewModelProviders.of(MessageDetailActivity.this).get(MessageDetailViewModel.class);
  }

  /**
   * Called by MessageDetailBackListener; only finishes the activity.
   */
  final void wrapWithStatusLayout(View v) {
    finish();
  }

  @Override public void initView(View root) {
    customToolbar.setLeftImageListener(new MessageDetailBackListener(this));
  }

  @Override
  protected void initData() {
    Bundle bundle = getIntent().getExtras();
    // Without extras the page stays blank, and with empty content the title is still set while the
    // text view is left untouched.
    if (bundle != null) {
      String title = bundle.getString("msg_title");
      String content = bundle.getString("msg_content");
      customToolbar.setcenterText(title);
      if (!TextUtils.isEmpty(content)) {
        HtmlOptions options = new HtmlOptions(tv_content);
        options.setEnabled(true);
        // Content is parsed with flags 0 and options bound to tv_content; LinkMovementMethod is
        // what lets links in the result respond to taps.
        Spanned spanned = HtmlCompat.fromHtml(this, content, 0, options);
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setText(spanned);
      }
    }
  }

  @Override
  public int getLayoutId2(Bundle savedInstanceState) {
    return R.layout.activity_message_detail;
  }
}
