/*
 * Reuses the fault-record layout and view model to show one fragment of questions. The intent's
 * extras supply the bar's title and the fragment's type, id, point and module type. The bar's type
 * selector is hidden, and only its close and refresh callbacks act; the popup and selection
 * callbacks are left empty.
 */
package com.lormevio.app_exercises;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lormevio.app_exercises.fragment.FaultRecordDateFragment;
import com.lormevio.app_exercises.view.RecordMakingActionBar;
import com.lormevio.app_exercises.viewmodel.FaultRecordViewModel;
import com.lormevio.lib_core.basic.BasicArchActivity;

/**
 * The questions of one chapter (C), section (L) or point (K) of a record tree, opened from its go
 * button: the fault record's list without the grade popup, titled with the tree row's title.
 */
@Route(path = "/exercises/ExercisesProblemActivity")
public class ExercisesProblemActivity extends BasicArchActivity<FaultRecordViewModel> {

    private FaultRecordDateFragment dateFragment;

    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(FaultRecordViewModel.class);
    }

    @Override
    public int getLayoutId2(Bundle savedInstanceState) {
        return R.layout.ex_activity_fault_record;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView(View root) {
        // The extras are used without a null check, so the activity must be started with a bundle
        // carrying exercise_title and the other keys.
        Bundle bundle = getIntent().getExtras();
        RecordMakingActionBar actionBar = root.findViewById(R.id.version_bar);
        actionBar.hideTypeLayout();
        actionBar.setTitle(bundle.getString("exercise_title"));
        actionBar.setRecordMarkBarListener(new RecordMakingActionBar.RecordMakingActionBarListener() {
            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onRefresh() {
                // Uses the dateFragment created further down in this method.
                dateFragment.refreshAdapter();
            }

            @Override
            public void onPopupShown() {
            }

            @Override
            public void onPopupDismissed() {
            }

            @Override
            public void onSelectLatest() {
            }

            @Override
            public void onSelectGrade() {
            }
        });
        // Missing extras default to an id of 1 and a module type of 1, while the missing string
        // extras come back as null.
        dateFragment = FaultRecordDateFragment.newInstance(bundle.getString("exercise_type"), bundle.getLong("exercise_id", 1),
                bundle.getString("exercise_point"), bundle.getInt("exercise_module_type", 1));
        // replace, rather than add, leaves only this fragment in fl_content.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, dateFragment).commit();
    }
}
