/*
 * Shows mistake records in two fragments that share one container: a FaultRecordDateFragment built
 * from the intent extras, shown first, and an "SW" record fragment added on first use. The two are
 * swapped by hide and show. The action bar drives the swap, refresh and closing, and dims the
 * window while its popup is open. The date fragment reports its item count so the title stays
 * current, and visible time is summed across resume/pause and reported in onDestroy.
 */
package com.lormevio.app_exercises;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lormevio.app_exercises.fragment.ExercisesRecordFragment;
import com.lormevio.app_exercises.fragment.FaultRecordDateFragment;
import com.lormevio.app_exercises.view.RecordMakingActionBar;
import com.lormevio.app_exercises.viewmodel.ExercisesViewModel;
import com.lormevio.lib_core.api.ApiRepository;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.analytics.Analytics;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;

@Route(path = "/exercises/FaultRecordActivity")
public class FaultRecordActivity extends BasicArchActivity<ExercisesViewModel> {

    private RecordMakingActionBar actionBar = null;
    /**
     * Index 0 holds the date fragment and index 1 the record fragment; onSelectLatest and
     * onSelectGrade swap by these indices.
     */
    private Fragment[] fragments = new Fragment[2];
    private FaultRecordDateFragment dateFragment = null;
    private ExercisesRecordFragment recordFragment = null;
    /**
     * Last count reported by the date fragment, decremented on each delete; it appears in the
     * title only in the latest view.
     */
    private int errorCount = 0;
    private long startTime;
    private long totalSeconds = 0;

    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(ExercisesViewModel.class);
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
        actionBar = (RecordMakingActionBar) root.findViewById(R.id.version_bar);
        // The callbacks use dateFragment and recordFragment. initFragments assigns both right
        // after this listener is set, before any user action can fire it.
        actionBar.setRecordMarkBarListener(new RecordMakingActionBar.RecordMakingActionBarListener() {
            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onRefresh() {
                dateFragment.refreshAdapter();
            }

            @Override
            public void onPopupShown() {
                // The window dims to 95% opacity while the popup shows and returns to full opacity
                // on dismiss.
                setWindowAlpha(0.95f);
            }

            @Override
            public void onPopupDismissed() {
                setWindowAlpha(1.00f);
            }

            @Override
            public void onSelectLatest() {
                actionBar.showRefresh();
                actionBar.setTitle("失误记录" + "(" + errorCount + ")");
                switchFragment(fragments[1], fragments[0]);
            }

            @Override
            public void onSelectGrade() {
                Analytics.logEvent("error_record_class_clicktimes");

                actionBar.hideRefresh();
                actionBar.setTitle("失误记录");
                switchFragment(fragments[0], fragments[1]);
                // The record fragment reloads its records each time this view is selected.
                recordFragment.loadRecords();
            }
        });

        initFragments();
    }

    private void initFragments() {
        // Requires intent extras; the id and module type default to 1 when missing.
        Bundle bundle = getIntent().getExtras();
        recordFragment = ExercisesRecordFragment.newInstance("SW");

        dateFragment = FaultRecordDateFragment.newInstance(bundle.getString("exercise_type"), bundle.getLong("exercise_id",1),
                bundle.getString("exercise_point"), bundle.getInt("exercise_module_type",1));
        dateFragment.setCountListener(new FaultRecordDateFragment.OnCountListener() {
            @Override
            public void onCountChanged(int count) {
                errorCount = count;
                actionBar.setTitle("失误记录" + "(" + errorCount + ")");
            }

            @Override
            public void onItemDeleted() {
                // The pre-decrement updates the field before the title is built, e.g. a count of 5
                // becomes 4 and 4 is shown.
                actionBar.setTitle("失误记录" + "(" + --errorCount + ")");
            }
        });

        fragments[0] = dateFragment;
        fragments[1] = recordFragment;
        // Only the date fragment is added now; switchFragment adds the record fragment on the
        // first switch.
        addFragment(R.id.fl_content, fragments[0]);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        // The alpha applies to the whole activity window and takes effect once setAttributes is
        // called.
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Integer division truncates each resumed span to whole seconds.
        totalSeconds += (System.currentTimeMillis() - startTime) / 1000;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApiRepository apiRepository = new ApiRepository(
          com.lormevio.lib_core.AppInitializer.getInstance().getComponent().environment().fudaoRetrofit());
        // Sends totalSeconds with type 4; the response is observed forever and ignored.
        apiRepository.recordExerciseTime(4, totalSeconds)
          .observeForever(new ResultObserver<BaseResponse<Object>>() {
              @Override
              public void onSuccess(BaseResponse<Object> response) {
              }
          });
    }

    public void addFragment(int id, Fragment fragment) {
        // Tagged with the fragment's class name.
        getSupportFragmentManager().beginTransaction().add(id, fragment, fragment.getClass().getName()).show(fragment).commit();
    }

    public void switchFragment(Fragment pre, Fragment next) {
        // Switching a fragment to itself is a no-op.
        if (pre == next) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first switch to a fragment adds it into fl_content; later switches only show it, so
        // its state is kept.
        if (!next.isAdded()) {
            transaction.hide(pre).add(R.id.fl_content, next).commit();
        } else {
            transaction.hide(pre).show(next).commit();
        }
    }
}
