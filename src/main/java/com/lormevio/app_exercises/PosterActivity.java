/*
 * Shows a share poster for a finished exercise and lets the user share it as an image.
 * getLayoutId2 switches the window to a transparent status bar before returning the layout;
 * initView binds the views, fills title, count and time from intent extras, picks a background
 * from exercise_level and wires the share and close buttons. initViewModel then fills version,
 * grade and avatar from the view model, and initData observes the poster info to fill the name
 * lines. On share, the shown dialog waits 500 ms, snapshots the content area merged with a QR code
 * layout, and dismissing removes the temporary background.
 */
package com.lormevio.app_exercises;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.app_exercises.bean.PosterInfoBean;
import com.lormevio.app_exercises.viewmodel.PosterViewModel;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.utils.BitmapUtils;
import com.share.ShareListener;
import com.ui.define.CircleImageView;
import com.ui.toast.ToastProvider;
import com.widget.ShareDialog;

/**
 * 分享海报
 * */
public class PosterActivity extends BasicArchActivity<PosterViewModel> {

    /**
     * These view fields stay null until initView binds them; initViewModel and initData write into
     * them, so they must run after initView.
     */
    private TextView titleView = null;

    private TextView versionView = null;

    private TextView gradeView = null;

    private TextView problemCountView = null;

    private TextView problemTimeView = null;

    private TextView headTitleView = null;

    private TextView infoView = null;

    private CircleImageView headerView = null;

    private RelativeLayout layoutView = null;

    private RelativeLayout contentLayout = null;


    @Override
    public int getLayoutId2(Bundle savedInstanceState) {

        //将状态栏设为透明
        setFullScreenStyle(PosterActivity.this);

        return R.layout.ex_activity_poster;
    }

    @Override
    public void initView(View view) {

        titleView = findViewById(R.id.ex_fenxiang_title1);

        versionView = findViewById(R.id.ex_fenxiang_title3);

        gradeView = findViewById(R.id.ex_fenxiang_title2);

        problemCountView = findViewById(R.id.ex_poster_make_problem_num);

        problemTimeView = findViewById(R.id.ex_poster_make_problem_time);

        headTitleView = findViewById(R.id.ex_fenxiang_head_title);

        infoView = findViewById(R.id.ex_poster_title_info);

        headerView = findViewById(R.id.poster_header);

        layoutView = findViewById(R.id.ex_fenxiang_layout);

        contentLayout = findViewById(R.id.sc_content);

        // A missing extra gives null from getStringExtra, which TextView.setText shows as empty
        // text.
        titleView.setText(getIntent().getStringExtra("exercise_title"));

        problemCountView.setText(getIntent().getStringExtra("exercise_count"));

        problemTimeView.setText(getIntent().getStringExtra("exercise_time"));

        // Defaults to 0, so a missing level uses the zero background; values outside 0 to 3 match
        // no case and keep the layout's own background.
        int exercise_level = getIntent().getIntExtra("exercise_level", 0);

        switch (exercise_level) {

            case 0:

                layoutView.setBackgroundResource(R.mipmap.ex_fenxiang_zhangwo_zero);

                break;

            case 1:

                layoutView.setBackgroundResource(R.mipmap.ex_fenxiang_zhangwo_one);

                break;

            case 2:

                layoutView.setBackgroundResource(R.mipmap.ex_fenxiang_zhangwo_two);

                break;

            case 3:

                layoutView.setBackgroundResource(R.mipmap.ex_fenxiang_zhangwo_three);

                break;

        }


        // The root view itself, not the share button, goes to the listener so showShareDialog can
        // look up sc_content inside it for the snapshot.
        View shareView = view.findViewById(R.id.tv_share);

        shareView.setOnClickListener(new PosterShareClickListener(this, view));

        View closePoster = view.findViewById(R.id.poster_ct_close);

        closePoster.setOnClickListener(new PosterCloseClickListener(this));

    }

    /**
     * content2 is the root view captured in initView and is where the snapshot is taken from.
     */
    final void showShareDialog(View content2, View view) {

        ShareDialog dialog = new ShareDialog(this, R.style.ActionSheetDialogStyle);

        dialog.setShareType(1);

        dialog.setListener(new ShareListener() {

            @Override
            public void onMessage(String message) {

                super.onMessage(message);

                // Messages raised by the share flow are shown as toasts on this activity.
                ToastProvider.getManager().showToast(PosterActivity.this, message);

            }

        });

        dialog.setOnShowListener(dialog1 -> {

            // The capture is posted on the content layout and runs 500 ms after the dialog reports
            // it is shown.
            contentLayout.postDelayed(() -> {

                // If the dialog was dismissed during the delay, nothing is drawn or captured, so
                // the background cleared by the dismiss listener is not set again afterwards.
                if (!dialog.isShowing()) return;

                contentLayout.setBackgroundResource(R.mipmap.ex_poster_background);

                // setPadding takes pixels; unlike the background, the dismiss listener leaves this
                // padding in place, so it persists after the first share.
                infoView.setPadding(0, 15, 0, 50);

                // The bitmap is drawn from sc_content after the poster background and padding are
                // applied, so the captured image includes both.
                Bitmap origin = BitmapUtils.getViewBitmap(content2.findViewById(R.id.sc_content));

                Bitmap qrCode = BitmapUtils.getLayoutBitmap(this, R.layout.layout_share_qr_code);

                Bitmap bitmap = BitmapUtils.mergeBitmaps(origin, qrCode, true);

                dialog.setBitmap(bitmap);

            }, 500);

        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                // Resource id 0 removes the background, returning the content area to its look
                // before sharing.
                contentLayout.setBackgroundResource(0);

            }

        });

        dialog.show();

    }

    /**
     * Reached from PosterCloseClickListener; it only finishes the activity.
     */
    final void wrapWithStatusLayout(View view) {

        finish();

    }

    /**
     * On API 21 and above the layout extends under a transparent status bar; on API 19 and 20 the
     * status bar is made translucent instead; below 19 nothing changes.
     */
    private void setFullScreenStyle(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw behind the status bar
                // without hiding the bar.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
                // setStatusBarColor only takes effect while the window draws system bar
                // backgrounds, so that flag is added first.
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


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void initViewModel() {

        // versionView, gradeView and headerView are dereferenced below, so initView must already
        // have bound them.
        viewModel = ViewModelProviders.of(this).get(PosterViewModel.class);

        if (viewModel != null) {

            versionView.setText(viewModel.versionInfo.versionName);

            gradeView.setText(viewModel.versionInfo.gradeName);

            // The avatar URL is the prefix joined to the head picture path; if either part is
            // empty the bundled default header is loaded instead.
            if (!TextUtils.isEmpty(viewModel.userInfo.getPerson().getPicPrefix()) &&
                    !TextUtils.isEmpty(viewModel.userInfo.getPerson().getHeadPic())) {

                Glide.with(this)
                        .load(viewModel.userInfo.getPerson().getPicPrefix() + viewModel.userInfo.getPerson().getHeadPic())
                        .into(headerView);


            } else {

                Glide.with(this)
                        .load(R.mipmap.ex_poster_default_header)
                        .into(headerView);

            }


        }

    }

    @Override
    protected void initData() {


        // Each result state maps to one status call: success fills the texts, API error falls back
        // to content, network error shows the no-network state, loading calls emitEmpty.
        viewModel.getPosterInfos().observe(this, new ResultObserver<BaseResponse<PosterInfoBean>>() {
            @Override
            public void onSuccess(BaseResponse<PosterInfoBean> data) {

                headTitleView.setText(data.getData().getUsername());

                // The info line is the username, a fixed sentence, then the continued-study day
                // count and the day unit.
                infoView.setText(data.getData().getUsername() + "同学已在乐学园坚持学习了" + data.getData().getStudyContinueDay() + "天");

            }

            @Override
            public void onApiError(String error) {

                // Toasts here use the application context from AppInitializer rather than the
                // activity.
                ToastProvider.getManager().showToast(AppInitializer.getInstance().getApplication(), error);

                viewModel.emitContent();

            }

            @Override
            public void onNetError(String error) {

                ToastProvider.getManager().showToast(AppInitializer.getInstance().getApplication(), error);

                viewModel.emitNoNetwork();

            }

            @Override
            public void onLoading() {

                viewModel.emitEmpty();

            }

        });

    }

}
