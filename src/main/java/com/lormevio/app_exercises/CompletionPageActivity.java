/*
 * Shows the result of a finished exercise set, fetched through the view model: the title from the
 * intent, a background chosen by level, the question count and the time spent. initView binds the
 * views and click handlers. initData requests the result using the intent's token, type and id,
 * and fills the views on success. The poster button forwards the title and the stored count, time
 * and level to PosterActivity. Those three fields are set only in onSuccess, so a poster tap
 * before that passes null texts and level 0.
 */
package com.lormevio.app_exercises;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.app_exercises.bean.CompletionPageBean;
import com.lormevio.app_exercises.viewmodel.CompletionPageViewModel;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.utils.TimeFormatUtils;
import com.ui.toast.ToastProvider;

public class CompletionPageActivity extends BasicArchActivity<CompletionPageViewModel> {


    private TextView headTitleView = null;
    private TextView problemTitleView = null;
    private RelativeLayout problemLayout = null;
    private TextView problemNumView = null;
    private TextView timeView = null;
    private TextView posterView = null;
    private ImageView closeView = null;
    /**
     * Holds the formatted count and time so the poster page receives the same text shown here;
     * null until a result arrives.
     */
    private String exerciseCount = null;
    private String exerciseTime = null;
    private int exerciseLevel = 0;

    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(CompletionPageViewModel.class);


    }

    @Override
    public int getLayoutId2(Bundle savedInstanceState) {
        // The status bar is made transparent as a side effect of the layout lookup.
        setTransparentStatusBar(this);
        return R.layout.ex_activity_completion_page;
    }

    @Override
    public void initView(View view) {

        headTitleView = findViewById(R.id.completion_page_problem_head_title);
        headTitleView.setText(getIntent().getStringExtra("exercise_title"));
        // The bold typeface and fake bold on the paint are both set, so the title renders bold
        // even when the font has no bold face.
        headTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        headTitleView.getPaint().setFakeBoldText(true);
        problemTitleView = findViewById(R.id.completion_page_problem_title);
        problemLayout = findViewById(R.id.completion_page_problem_layout);
        problemNumView = findViewById(R.id.completion_page_problem_num);
        timeView = findViewById(R.id.completion_page_problem_time);
        closeView = findViewById(R.id.completion_ct_close);
        closeView.setOnClickListener(this::onCloseClick);
        posterView = view.findViewById(R.id.ex_completion_poster);
        // Despite its name, wrapWithStatusLayout opens the poster page.
        posterView.setOnClickListener(this::wrapWithStatusLayout);


    }

    final void onCloseClick(View view) {
        finish();
    }


    // 跳转海报页面
    final void wrapWithStatusLayout(View view) {
        Intent posterIntent = new Intent(CompletionPageActivity.this, PosterActivity.class);
        // 带过去的参数包括：
        // 标题
        posterIntent.putExtra("exercise_title", getIntent().getStringExtra("exercise_title"));
        // 题目数量
        posterIntent.putExtra("exercise_count", this.exerciseCount);
        // 作答时长
        posterIntent.putExtra("exercise_time", this.exerciseTime);
        // 等级
        posterIntent.putExtra("exercise_level", this.exerciseLevel);

        startActivity(posterIntent);
    }


    @Override
    public void initData() {
        // A null or empty token becomes an empty string and a missing id defaults to 1. The type
        // extra is passed as is and is null when absent.
        viewModel.getCompletionPage(TextUtils.isEmpty(getIntent().getStringExtra("exercise_userdotoken")) ? "" : getIntent().getStringExtra("exercise_userdotoken"), getIntent().getStringExtra("exercise_type"), getIntent().getLongExtra("exercise_id", 1)).observe(this, new ResultObserver<CompletionPageBean>(CompletionPageActivity.this) {
            @Override
            public void onSuccess(CompletionPageBean completionPageBean) {

                exerciseLevel = completionPageBean.getLevel();
                // Levels 0 to 3 each pick a background. Any other level leaves the layout's
                // background unchanged but is still stored and passed to the poster.
                switch (completionPageBean.getLevel()) {
                    case 0:
                        problemLayout.setBackgroundResource(R.mipmap.ex_completion_page_degree_zero);
                        break;
                    case 1:
                        problemLayout.setBackgroundResource(R.mipmap.ex_completion_page_degree_one);
                        break;
                    case 2:
                        problemLayout.setBackgroundResource(R.mipmap.ex_completion_page_degree_two);
                        break;
                    case 3:
                        problemLayout.setBackgroundResource(R.mipmap.ex_completion_page_degree_three);
                        break;
                }

                // The title count is formatted into the count string resource, and the same text
                // is kept for the poster page.
                exerciseCount = String.format(CompletionPageActivity.this.getResources().getString(R.string.ex_activity_completion_count), completionPageBean.getTitleCount());
                problemNumView.setText(exerciseCount);
                // The use time is narrowed to int before formatting, and the formatted text is
                // kept for the poster page.
                exerciseTime = TimeFormatUtils.formatDuration((int) completionPageBean.getUseTime());
                timeView.setText(exerciseTime);

            }

            @Override
            public void onNetError(String msg) {
                // A network error shows its message and switches to the no-network state; an API
                // error shows its code and returns to the content state.
                ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), msg);
                viewModel.emitNoNetwork();
            }

            @Override
            public void onApiError(String code) {
                ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), code);
                viewModel.emitContent();
            }

            @Override public void onLoading() {
               // While the request is loading, the view model is told to show its empty state.
               viewModel.emitEmpty();
            }
        });
    }

    private void setTransparentStatusBar(Activity activity) {
        // Below KitKat nothing changes. API 19 and 20 use the translucent status flag, and 21 and
        // up draw content behind a fully transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                // The layout flags let content extend under the status bar, and the
                // draws-system-bar-backgrounds flag is needed for setStatusBarColor to take
                // effect.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(attributes);
            }
        }
    }
}
