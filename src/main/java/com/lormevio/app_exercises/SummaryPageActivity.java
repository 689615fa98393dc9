/*
 * Shows a knowledge summary with a collect toggle and a finish button, and tracks how long the
 * page was in the foreground. initView binds the toolbar and text, routes back to finish and the
 * right icon to observeFinishState, and throttles the finish button; initViewModel loads the
 * intent arguments and redraws the collect icon from a Boolean stream; initData fetches the
 * summary and maps each result to a status state. onResume and onPause add each visible span in
 * seconds to studyDuration, and onDestroy reports the total through recordExerciseTime.
 */
package com.lormevio.app_exercises;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.NetworkUtils;
import com.lormevio.app_exercises.bean.SummaryInfo;
import com.lormevio.app_exercises.viewmodel.SummaryPageViewModel;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.api.ApiRepository;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.n.schedulers.SchedulersTransformerProvider;
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.jakewharton.rxbinding2.view.RxView;
import com.ui.define.CustomToolbar;
import com.ui.toast.ToastProvider;

import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.TimeUnit;

@Route(
        path = "/exercises/SummaryPageActivity"
)
public class SummaryPageActivity extends BasicArchActivity<SummaryPageViewModel> {

    private CustomToolbar toolbar;

    private TextView finishButton;

    private TextView contentView2;

    private long startTime;

    /**
     * Set on each onResume and read by the following onPause.
     */
    private long resumeTime;

    /**
     * Whole seconds summed over every resume-to-pause span, starting at 0 for each activity
     * instance.
     */
    private long studyDuration = 0;

    @Override
    public void initView(View view) {

        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        startTime = System.currentTimeMillis();

        StatusBarUtil.INSTANCE.setStatusBarColor(this, ContextCompat.getColor(this, R.color.main_theme_color));

        toolbar = view.findViewById(R.id.ex_exercises_ct_toolbar);

        finishButton = (TextView)view.findViewById(R.id.ex_tv_finish);

        contentView2 = (TextView)view.findViewById(R.id.ex_tv_content);

        toolbar.setLeftImageListener(new SummaryBackClickListener(this));

        toolbar.setRightImage2Listener(new SummaryCollectClickListener(this));

        // throttleFirst passes only the first click in each one-second window, so a double tap
        // starts CompletionPageActivity once.
        RxView.clicks(finishButton).throttleFirst(1L, TimeUnit.SECONDS).subscribe((Consumer<Object>) o -> {

            // Offline, only a toast is shown and the page stays open.
            if (!NetworkUtils.isConnected()) {

                ToastProvider.getManager().showToast(AppInitializer.getInstance().getApplication(), "网络链接失败,请检查网络!");

            } else {

                // The extras are built from knowledgeId, title and userToken, which loadArguments
                // fills in initViewModel.
                Intent intent1 = new Intent(SummaryPageActivity.this, CompletionPageActivity.class);

                intent1.putExtra("exercise_type", "KD");

                intent1.putExtra("exercise_id", Long.valueOf(viewModel.knowledgeId));

                intent1.putExtra("exercise_title", viewModel.title);

                intent1.putExtra("exercise_userdotoken", viewModel.userToken);

                startActivity(intent1);

                // Finishing removes the summary from the back stack, so leaving the completion
                // page does not return here.
                SummaryPageActivity.this.finish();

            }

        });

    }

    /**
     * Bound to the toolbar's left icon through SummaryBackClickListener.
     */
    final void onBackClick (View view) {

        finish();

    }

    /**
     * Bound to the toolbar's second right icon; each click calls observeFinishState again.
     */
    final void wrapWithStatusLayout(View view) {

        observeFinishState();

    }

    @Override
    protected void initViewModel() {

        viewModel  = ViewModelProviders.of(this).get(SummaryPageViewModel.class);

        // loadArguments must run before the finish button reads knowledgeId, title and userToken.
        viewModel.loadArguments(getIntent().getExtras());

        // The subscription writes to toolbar, so initView must already have bound it;
        // bindToLifecycle ties the subscription to this activity.
        addDisposable(viewModel.getLoadingSubject().compose(bindToLifecycle()).compose(SchedulersTransformerProvider.create())
                .subscribe((Consumer<Boolean>) collected -> {

            // true shows the collected icon, false the uncollected one.
            if (collected) {

                toolbar.setRightImage2(R.mipmap.ex_exercises_collect);

            } else {

                toolbar.setRightImage2(R.mipmap.ex_exercises_not_collect);

            }

        }));

    }

    @Override
    protected void initData() {

        viewModel.fetchSummaryInfo().observe(this, new ResultObserver<SummaryInfo>(this) {

            @Override
            public void onSuccess(@NotNull SummaryInfo t) {

                // Concatenating with an empty string turns a null summary into the text null
                // rather than failing.
                setSummaryText("" + t.getSummary());

                // 可用红心
                toolbar.setRightImage2Visible(View.VISIBLE);

                // 展示红心状态
                if (1 == t.getCollectStatus()) {

                    // Only collect status 1 takes the showLoading branch; 0 or any other value
                    // takes hideLoading.
                    viewModel.showLoading();

                } else {

                    viewModel.hideLoading();

                }

                viewModel.emitContent();

            }

            @Override
            public void onLoading() {

                viewModel.emitEmpty();

            }

            @Override
            public void onApiError(@NotNull String error) {

                // API errors switch to the error state without a toast, unlike network errors
                // below.
                viewModel.emitError();

            }

            @Override
            public void onNetError(@NotNull String error) {

                ToastProvider.getManager().showToast(AppInitializer.getInstance().getApplication(), error);

                viewModel.emitNoNetwork();

            }

        });

    }

    @Override
    public void onRetry() {

        // Retry re-runs the whole summary request, including its loading and status transitions.
        initData();

    }

    /**
     * Every outcome closes the loading dialog opened in onLoading; success first calls
     * toggleLoading.
     */
    private void observeFinishState() {

        viewModel.fetchSummary().observe(this, new ResultObserver() {

            @Override
            public void onSuccess(Object data) {

               // The raw observer hands data over as Object; the cast assumes a String payload and
               // throws ClassCastException otherwise.
               handleSuccess((String) data);

            }

            public void handleSuccess(@NotNull String data) {

                viewModel.toggleLoading();

                dismissLoadingDialog();

            }

            @Override
            public void onLoading() {

                showLoadingDialog();

            }

            @Override
            public void onApiError(String error) {

                dismissLoadingDialog();

            }

            @Override
            public void onNetError(String error) {

                dismissLoadingDialog();

                // Network errors are reported with a toast; API errors only close the dialog.
                ToastProvider.getManager().showToast(AppInitializer.getInstance().getApplication(), error);

            }

        });


    }

    private void setSummaryText(String sumStr) {

        contentView2.setText(sumStr);

    }

    @Override
    public int getLayoutId2(Bundle savedInstanceState) {

        return R.layout.ex_activity_summary_page;

    }

    @NotNull
    @Override
    protected Boolean useStatusLayout() {

        return true;

    }

    @Override
    protected void onResume() {

        super.onResume();

        resumeTime = System.currentTimeMillis();

    }

    @Override
    protected void onPause() {

        super.onPause();

        // Example: resumed at 10,000 ms and paused at 72,500 ms adds 62500 / 1000 = 62 seconds;
        // integer division drops the leftover 500 ms of each span.
        long pauseTime = System.currentTimeMillis();

        // 累加阶段学习时长
        studyDuration += (pauseTime - resumeTime) / 1000;

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        AppInitializer initializer = AppInitializer.getInstance();

        // A fresh ApiRepository is built from the app component's fudaoRetrofit for this single
        // report.
        ApiRepository apiRepository = new ApiRepository(initializer.getComponent().environment().fudaoRetrofit());

        // observeForever is used because the activity is already destroyed and LiveData ignores
        // observers whose lifecycle owner is destroyed; the empty onSuccess leaves the result
        // unused.
        apiRepository.recordExerciseTime(5, studyDuration).observeForever(new ResultObserver<BaseResponse<Object>>() {


            @Override
            public void onSuccess(BaseResponse<Object> data) {

            }

        });

    }

}
