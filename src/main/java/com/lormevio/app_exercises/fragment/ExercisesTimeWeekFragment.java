/*
 * Shows the user's weekly exercise time as a horizontal, reversed chart, fetching more pages when
 * the user scrolls to the far end. All setup sits in loadData, and initData is empty. loadData
 * wires an ExerciseTimeChartAdapter and a scroll listener, requests page 1, and on success asks
 * for the next page straight away. When scrolling stops, the listener stores the last visible
 * position, refreshes the year label from the item at that position, and requests another page if
 * that item is the last one. page, position and loadingNextPage are shared by these paths, so at
 * most one next-page request is pending.
 */
package com.lormevio.app_exercises.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.adapter.ExerciseTimeChartAdapter;
import com.lormevio.app_exercises.bean.UserExerciseTimeBean;
import com.lormevio.app_exercises.viewmodel.ExercisesTimeWeekViewModel;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicLazyArchFragment;
import com.lormevio.lib_core.resource.ResultObserver;
import com.ui.toast.ToastProvider;
import com.ui.view.VerticalTextViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ExercisesTimeWeekFragment extends BasicLazyArchFragment<ExercisesTimeWeekViewModel> {

    /**
     * Last page that loaded successfully. It is incremented only when a next-page request
     * succeeds, so after a failure the same page number is requested again.
     */
    private int page = 1;
    /**
     * Besides the existing note, this is the adapter position the year label is read from. It
     * stays 0 until the first scroll settles.
     */
    private int position = 0;//当前位置
    /**
     * Set while a next-page request is pending. Each of that request's callbacks resets it, so a
     * failure does not block later paging.
     */
    private boolean loadingNextPage = false;

    private VerticalTextViewGroup leftLabel;
    private TextView rightLabel;
    private RecyclerView recyclerView;
    private ExerciseTimeChartAdapter adapter;


    public static ExercisesTimeWeekFragment newInstance() {
        return new ExercisesTimeWeekFragment();
    }

    public static String getTitle() {
        return "周";
    }

    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(ExercisesTimeWeekViewModel.class);
    }

    @Override
    public int getLayoutId4() {
        return R.layout.ex_fragment_time_week;
    }

    @Override
    protected void initView(View view) {
        leftLabel = (VerticalTextViewGroup) view.findViewById(R.id.ex_left_label);
        rightLabel = (TextView) view.findViewById(R.id.ex_right_label);
        recyclerView = (RecyclerView) view.findViewById(R.id.ex_recyclerview);

        // The right label always carries the fixed weekly unit text.
        rightLabel.setText("(周)");
    }

    @Override
    protected void loadData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Reverse layout keeps position 0 at the end edge, with higher positions extending away
        // from it.
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ExerciseTimeChartAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Reacts only once scrolling is idle, so the label update and paging check run
                // once per scroll instead of on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    position = lastVisible;
                    updateLabel();
                    // Paging starts when the last visible item is the last item in the adapter.
                    // For example, with 8 items, settling with position 7 visible requests the
                    // next page.
                    if (layoutManager.getItemCount() - 1 == lastVisible) {
                        loadNextPage();
                    }
                }
            }
        });

        // Initial request for page 1. The same first argument, 2, is passed in loadNextPage, so
        // all pages belong to one series.
        viewModel.loadUserExerciseTime(2, viewModel.getDate(), page).observe(this, new ResultObserver<UserExerciseTimeBean>() {
            @Override
            public void onSuccess(UserExerciseTimeBean data) {
                // Adds the first page, reads the label from position 0, and immediately asks for a
                // second page.
                adapter.addItem(data);
                updateLabel();
                loadNextPage();
            }


            @Override
            public void onDataInvalid() {
                adapter.setMode(-2);//无有效数据
            }

            @Override
            public void onNetError(String message) {
                adapter.setMode(-2);//网络错误
                ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), R.string.net_error_tip);
            }
        });
    }

    @Override
    protected void initData() {

    }

    private void loadNextPage() {
        // Ignores the call while a page is loading, so settling at the end twice sends only one
        // request.
        if (loadingNextPage) {
            return;
        }
        loadingNextPage = true;
        // Requests page + 1 but leaves page alone. For example, with page 1 this asks for page 2,
        // and page becomes 2 only in onSuccess.
        int pageNew = page + 1;
        viewModel.loadUserExerciseTime(2, viewModel.getDate(), pageNew).observe(this, new ResultObserver<UserExerciseTimeBean>() {
            @Override
            public void onSuccess(UserExerciseTimeBean data) {
                loadingNextPage = false;
                page++;
                adapter.addItem(data);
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
                // The flag is reset before the base observer's own API error handling runs.
                super.onApiError(message);
            }
        });
    }

    private void updateLabel() {
        // Does nothing when the adapter has no item at the stored position. Otherwise the year is
        // read from the first exercise-time entry of that item.
        UserExerciseTimeBean userExerciseTimeBean = adapter.getItemAt(position);
        if (userExerciseTimeBean != null) {
            int year = userExerciseTimeBean.getUserExerciseTimes().get(0).getYear();
            leftLabel.setLabels(buildLabels(year));
        }
    }

    /**
     * Builds the year number, then 年, then the (天) unit entry in the four-argument form with 7 dp
     * converted to pixels.
     */
    public List<VerticalTextViewGroup.Label> buildLabels(int year) {
        List<VerticalTextViewGroup.Label> list = new ArrayList<>();
        list.add(new VerticalTextViewGroup.Label(String.valueOf(year), true));
        list.add(new VerticalTextViewGroup.Label("年"));
        list.add(new VerticalTextViewGroup.Label("(天)", false, true, SizeUtils.dp2px(7.0F)));
        return list;
    }
}
