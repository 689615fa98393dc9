/*
 * Shows the user's daily exercise time as a horizontal chart laid out from the right, loading more
 * pages as the user reaches the far end. initData sets up the reversed RecyclerView with a
 * TimeChartAdapter and an end-gravity snap helper. It then requests page 1 and, when that
 * succeeds, at once asks for the next page. Each snap calls onSnapped, which refreshes the
 * vertical week label and asks for another page at the last item. The page counter and the
 * loadingNextPage flag are shared by these paths, so at most one extra request runs at a time.
 */
package com.lormevio.app_exercises.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;
import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.adapter.TimeChartAdapter;
import com.lormevio.app_exercises.bean.UserExerciseTimeBean;
import com.lormevio.app_exercises.viewmodel.ExercisesTimeDayViewModel;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicArchFragment;
import com.lormevio.lib_core.resource.ResultObserver;
import com.ui.GravitySnapHelper;
import com.ui.SnapCallbacks;
import com.ui.toast.ToastProvider;
import com.ui.view.VerticalTextViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ExercisesTimeDayNewFragment extends BasicArchFragment<ExercisesTimeDayViewModel> implements SnapCallbacks.OnSnapListener {


    /**
     * Last page that loaded successfully. It advances only in loadNextPage's success callback, so
     * a failed request is retried later with the same page number.
     */
    private int page = 1;
    /**
     * True while a next-page request is pending; each of that request's callbacks clears it again.
     */
    private boolean loadingNextPage;
    private VerticalTextViewGroup leftLabel;
    private RecyclerView recyclerView;
    private TimeChartAdapter adapter;

    public static ExercisesTimeDayNewFragment newInstance() {
        return new ExercisesTimeDayNewFragment();
    }

    public static String getTitle() {
        return "日";
    }

    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(ExercisesTimeDayViewModel.class);
    }

    @Override
    public int getLayoutId3() {
        return R.layout.ex_fragment_time_day;
    }

    @Override
    protected void initView(View view) {
        leftLabel = (VerticalTextViewGroup) view.findViewById(R.id.ex_left_label);
        recyclerView = (RecyclerView) view.findViewById(R.id.ex_recyclerview);
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // With reverse layout, position 0 sits at the end edge, and higher positions extend away
        // from it.
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TimeChartAdapter();
        recyclerView.setAdapter(adapter);
        // A RecyclerView SnapHelper will not attach while another fling listener is set, so any
        // existing one is removed first.
        recyclerView.setOnFlingListener(null);
        recyclerView.clearOnScrollListeners();
        recyclerView.addItemDecoration(new TimeChartAdapter.SpaceItemDecoration(SizeUtils.dp2px(5.0F)));

        // Snaps items to the end edge and reports each snapped position to this fragment's
        // onSnapped.
        GravitySnapHelper gravitySnapHelper1 = new GravitySnapHelper(Gravity.END, true, this);
        gravitySnapHelper1.attachToRecyclerView(recyclerView);

        // Initial request for page 1. loadNextPage passes the same first argument, 1, so every
        // page comes from the same series.
        viewModel.loadUserExerciseTime(1, viewModel.getDate(), page).observe(this, new ResultObserver<UserExerciseTimeBean>() {
            @Override
            public void onSuccess(UserExerciseTimeBean data) {

                adapter.addBean(data);
                // The label is taken from position 0 once the first bean is added, and a second
                // page is requested straight away.
                updateLabel(0);
                loadNextPage();
            }


            @Override
            public void onDataInvalid() {
                adapter.setMode(-2);//无有效数据
            }

            @Override
            public void onNetError(String message) {
                adapter.setMode(-2);//网络错误
            }
        });
    }

    private void loadNextPage() {
        // Prevents overlapping requests: snapping to the last item again while a page is still
        // loading does nothing.
        if (loadingNextPage)
            return;
        loadingNextPage = true;
        // Asks for page + 1 without changing page. For example, with page 1 this requests page 2,
        // and page becomes 2 only if that request succeeds.
        int pageNew = page + 1;
        viewModel.loadUserExerciseTime(1, viewModel.getDate(), pageNew).observe(this, new ResultObserver<UserExerciseTimeBean>() {
            @Override
            public void onSuccess(UserExerciseTimeBean data) {
                loadingNextPage = false;
                page++;
                adapter.addBean(data);
            }

            @Override
            public void onDataInvalid() {
                loadingNextPage = false;
            }

            @Override
            public void onNetError(String message) {
                loadingNextPage = false;
                ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), R.string.net_error_tip);
            }

            @Override
            public void onApiError(String message) {
                loadingNextPage = false;
                super.onApiError(message);
            }
        });
    }

    private void updateLabel(int position) {
        UserExerciseTimeBean userExerciseTimeBean = adapter.getBean(position);
        // Does nothing when the adapter has no bean at that position. Otherwise the week number is
        // read from the first entry of that bean's exercise times.
        if (userExerciseTimeBean != null) {
            int week = userExerciseTimeBean.getUserExerciseTimes().get(0).getWeek();
            leftLabel.setLabels(buildLabels(week));
        }
    }

    /**
     * Builds the label text around the week number. The number entry is created with true as its
     * second argument, and the unit entry uses the four-argument form with 7 dp converted to
     * pixels.
     */
    public List<VerticalTextViewGroup.Label> buildLabels(int week) {
        List<VerticalTextViewGroup.Label> list = new ArrayList<>();
        list.add(new VerticalTextViewGroup.Label("第"));
        list.add(new VerticalTextViewGroup.Label(String.valueOf(week), true));
        list.add(new VerticalTextViewGroup.Label("周"));
        list.add(new VerticalTextViewGroup.Label("(小时)", false, true, SizeUtils.dp2px(7.0F)));
        return list;
    }

    @Override
    public void onSnapped(int position) {
        updateLabel(position);
        // Reaching the last adapter position starts the next page load, subject to the in-flight
        // guard.
        if (position == adapter.getItemCount() - 1)
            loadNextPage();
    }
}
