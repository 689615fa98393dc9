/*
 * Binds the activity's three view fields to views in a source layout and clears them on unbind.
 * The constructor fills the fields, and unbind nulls them and drops the target.
 */
package com.lormevio.app_exercises;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ui.define.CustomToolbar;
import com.ui.define.NoScrollViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class CollectActviity_ViewBinding implements Unbinder {
    private CollectActviity target;


    @UiThread
    public CollectActviity_ViewBinding(CollectActviity target, View source) {
        this.target = target;


        // Each lookup throws an exception naming the field if the id is missing or the view has
        // the wrong type.
        target.customToolbar = Utils.findRequiredViewAsType(source, R.id.cutomtoolbar, "field 'customToolbar'", CustomToolbar.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.ex_pager, "field 'viewPager'", NoScrollViewPager.class);
        target.magicIndicator = Utils.findRequiredViewAsType(source, R.id.ex_magicindicator, "field 'magicIndicator'", MagicIndicator.class);
    }


    @Override
    public void unbind() {
        CollectActviity target = this.target;
        // A second unbind throws, because the first one cleared the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.customToolbar = null;
        target.viewPager = null;
        target.magicIndicator = null;
    }


}
