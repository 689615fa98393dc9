/*
 * Runs a two-step picker: a class step, then a grade step, each a fragment in its own container,
 * with only one container visible at a time. isClassStep tracks the step; confirm moves from class
 * to grade, and on the grade step asks the view model either to save the selection with the
 * third-party data from the intent or to load lessons. When loadedState becomes 1 the main screen
 * opens in a fresh task and this activity finishes. Back and the toolbar's left icon only return
 * from grade to class.
 */
package com.lormevio.app_login.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lormevio.app_login.R;
import com.lormevio.app_login.fragment.ClassFragment;
import com.lormevio.app_login.fragment.GradeFragment;
import com.lormevio.app_login.viewmodel.GuideDataViewModel;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.ui.define.CustomToolbar;

@Route(path = "/login/ClassSelectActivity")
public class ClassSelectActivity extends BasicArchActivity<GuideDataViewModel> {

    /**
     * True while the class step is shown; every handler flips it together with showClassStep or
     * showGradeStep so the flag and the screen agree.
     */
    private boolean isClassStep;
    private CustomToolbar toolbar;
    private LinearLayout contentInfo;
    ClassFragment classFragment;
    GradeFragment gradeFragment;
    FragmentTransaction fragmentTransaction;
    private Button sureButton;
    private View diverOne, diverTwo;
    private TextView titleView;
    private String phone;
    private String password;
    private String code;
    private String imageUrl;
    private String nickName;
    private String thirdUserId;
    /**
     * -1 when the intent has no thirdType extra; only values above 0 take the third-party paths.
     */
    private int thirdType;
    private View rootView;
    private String passwordType;
    private String identity;

    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(ClassSelectActivity.this).get(GuideDataViewModel.class);
    }

    @Override
    public int getLayoutId2(Bundle savedInstanceState) {
        return R.layout.lg_class_type_activity;
    }

    @Override
    public void initData() {

        isClassStep = true;

        // Credentials and profile data from the previous screen; they are only read back when
        // saving the selection on the third-party path.
        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("PWD");
        code = getIntent().getStringExtra("code");
        thirdType = getIntent().getIntExtra("thirdType", -1);
        imageUrl = getIntent().getStringExtra("imageUrl");
        nickName = getIntent().getStringExtra("nickName");
        thirdUserId = getIntent().getStringExtra("thirdUserId");

        passwordType=getIntent().getStringExtra("passwordType");
        identity=getIntent().getStringExtra("identity");

        // Loading starts before the observer is attached; LiveData hands the latest value to an
        // observer once it becomes active, so an early result is still seen.
        viewModel.loadGuideData();
        viewModel.loadedState.observe(ClassSelectActivity.this, new Observer<Integer>() {
                    @Override
                    public void onChanged(@Nullable Integer integer) {
                        handleResult(integer);
                    }

                    public void handleResult(@Nullable Integer integer) {
                        // Only 1 triggers navigation; any other value leaves the user here. The
                        // third-party case adds the IS_DUIA_LOGIN extra, and both cases clear the
                        // task so back cannot return to this flow.
                        if (integer == 1) {
                            if (thirdType > 0)
                                ARouter.getInstance().build("/math/MainActivity").withBoolean("IS_DUIA_LOGIN", true).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                            else
                                ARouter.getInstance().build("/math/MainActivity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                            finish();
                        }
                    }
                }
        );
    }

    private void showClassStep() {
        // INVISIBLE keeps the toolbar's space, so the layout does not shift when the grade step
        // shows it again; the first divider takes the theme color.
        toolbar.setVisibility(View.INVISIBLE);
        titleView.setText(R.string.lg_choose_class);
        diverOne.setBackgroundColor(getResources().getColor(R.color.main_theme_color));
        diverTwo.setBackgroundColor(getResources().getColor(R.color.color_CCCCCC));
        rootView.findViewById(R.id.ll_content_info_class).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_content_info_grade).setVisibility(View.GONE);
    }

    private void showGradeStep() {
        toolbar.setVisibility(View.VISIBLE);
        titleView.setText(R.string.lg_choose_grade);
        diverOne.setBackgroundColor(getResources().getColor(R.color.color_CCCCCC));
        diverTwo.setBackgroundColor(getResources().getColor(R.color.main_theme_color));
        rootView.findViewById(R.id.ll_content_info_grade).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_content_info_class).setVisibility(View.GONE);
    }

    @Override
    public void initView(View rootView) {
        StatusBarUtil.INSTANCE.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_write));

        this.rootView = rootView;
        // Fragments restored by the framework are looked up first, so a recreated activity reuses
        // them instead of adding a second copy to each container.
        classFragment = (ClassFragment) getSupportFragmentManager().findFragmentById(R.id.ll_content_info_class);
        gradeFragment = (GradeFragment) getSupportFragmentManager().findFragmentById(R.id.ll_content_info_grade);
        diverOne = rootView.findViewById(R.id.v_diver_one);
        diverTwo = rootView.findViewById(R.id.v_diver_two);

        contentInfo = rootView.findViewById(R.id.ll_content_info);
        titleView = rootView.findViewById(R.id.title);
        sureButton = rootView.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The try block keeps a view-model exception from escaping, so the matching
                // onClickEventExit below still runs.
                try {
                    if (isClassStep) {
                        isClassStep = false;
                        showGradeStep();
                    } else {
                        // Third-party logins save the selection together with the stored
                        // credentials; other logins only load lessons.
                        if (thirdType > 0) {
                            viewModel.saveSelection(phone, code, String.valueOf(thirdType), thirdUserId, passwordType,
                                    identity, password,imageUrl, nickName);
                        } else {
                            viewModel.loadLessons();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (classFragment == null) {
            classFragment = new ClassFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.ll_content_info_class, classFragment);
            fragmentTransaction.commit();
        }
        if (gradeFragment == null) {
            gradeFragment = new GradeFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.ll_content_info_grade, gradeFragment);
            fragmentTransaction.commit();
        }

        toolbar = rootView.findViewById(R.id.ct_toolbar_baby);
        toolbar.setLeftImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (!isClassStep) {
                    isClassStep = true;
                    showClassStep();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // View setup always ends on the class step.
        showClassStep();
    }

    @Override
    public void onBackPressed() {
        // On the class step back does nothing, since super.onBackPressed is never called, so back
        // cannot close this screen.
        if (!isClassStep) {
            isClassStep = true;
            showClassStep();
        }
    }

    @Override
    protected int getProgressLayoutId() {
        return R.layout.network_dialog_loading;
    }

    @Override
    protected Boolean useStatusLayout() {
        return false;
    }
}
