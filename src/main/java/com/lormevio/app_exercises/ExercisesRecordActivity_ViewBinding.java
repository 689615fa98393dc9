/*
 * Fills ExercisesRecordActivity's three view fields by id. Each lookup fails with the quoted field
 * name if the view is missing or of another type, and unbind clears the fields again.
 */
package com.lormevio.app_exercises;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ui.define.CustomToolbar;
import com.ui.define.NoScrollViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class ExercisesRecordActivity_ViewBinding implements Unbinder {
  private ExercisesRecordActivity target;

  @UiThread
  public ExercisesRecordActivity_ViewBinding(ExercisesRecordActivity target, View source) {
    this.target = target;

    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.cutomtoolbar, "field 'customToolbar'", CustomToolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.ex_pager, "field 'viewPager'", NoScrollViewPager.class);
    target.magicIndicator = Utils.findRequiredViewAsType(source, R.id.ex_magicindicator, "field 'magicIndicator'", MagicIndicator.class);
  }

  @Override
  public void unbind() {
    ExercisesRecordActivity target = this.target;
    // A second unbind returns early, because the first one nulls target.
    if (target == null) {
      return;
    }
    this.target = null;

    target.customToolbar = null;
    target.viewPager = null;
    target.magicIndicator = null;
  }

}
