/*
 * Sets up a screen from the mi_activity_bind_qq layout, gets its BindQQViewModel from
 * ViewModelProviders scoped to this activity, and wires the toolbar's left image to close the
 * screen; initData loads nothing.
 */
package com.lormevio.app_mine.ui

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import com.lormevio.app_mine.R
import com.lormevio.app_mine.viewmodel.BindQQViewModel
import com.lormevio.lib_core.basic.BasicArchActivity
import com.ui.define.CustomToolbar

class BindQQActivity : BasicArchActivity<BindQQViewModel>() {

    override fun getLayoutId2(savedInstanceState: Bundle?): Int = R.layout.mi_activity_bind_qq

    override fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(BindQQViewModel::class.java)

        // toolbar
        val toolbar: CustomToolbar = findViewById(R.id.ct_toolbar_qq)
        // The left image only finishes the activity and sets no result, so a caller that started
        // it for a result gets the default canceled result.
        toolbar.setLeftImageListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun initData() {

    }

}
