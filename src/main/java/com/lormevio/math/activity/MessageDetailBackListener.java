/*
 * Click listener for the detail page's back icon; it calls
 * MessageDetailActivity.wrapWithStatusLayout, which closes the page, between the NBS
 * instrumentation's click-enter and click-exit calls.
 */
package com.lormevio.math.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class MessageDetailBackListener implements View.OnClickListener {
  private final MessageDetailActivity activity;

  MessageDetailBackListener(MessageDetailActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View v) {
    //在回调方法调用之前
    NBSActionInstrumentation.onClickEventEnter(v, this);
    activity.wrapWithStatusLayout(v);
    //在返回调用代码之前
    NBSActionInstrumentation.onClickEventExit();
  }
}
