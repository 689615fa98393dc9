/*
 * Click listener for the message center's back icon; it calls MessageCenterActivity.onBackClicked,
 * which finishes the page, between the NBS instrumentation's click-enter and click-exit calls.
 */
package com.lormevio.math.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class ToolbarBackListener implements View.OnClickListener {

  private final MessageCenterActivity activity;

  ToolbarBackListener(MessageCenterActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View v) {
    //在回调方法调用之前
    NBSActionInstrumentation.onClickEventEnter(v, this);
    activity.onBackClicked(v);
    //在返回调用代码之前
    NBSActionInstrumentation.onClickEventExit();
  }
}
