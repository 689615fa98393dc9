/*
 * Final step of registration, where the user picks a role and submits it. initData copies the
 * registration values from the launching intent into fields and registers an observer on the view
 * model's resultState. initView wires the two role rows, the confirm button and the back arrow.
 * Confirm sends either a phone registration or a third-party registration to FinishRegViewModel,
 * depending on thirdType. The observer then routes onward or shows a failure dialog based on the
 * integer result. onPause and onResume share the static activity stamp in SessionTimeoutManager,
 * so a long absence sends the user back to login.
 */
package com.lormevio.app_login.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lormevio.app_login.R;
import com.lormevio.app_login.viewmodel.FinishRegViewModel;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.ui.define.CustomToolbar;
import com.ui.dialog.CustomDialog;
import com.ui.dialog.OnButtonClickListener;

/**
 * @description: 身份选择页面
 */
@Route(path = "/login/SelectRoleActivity")
public class SelectRoleActivity extends BasicArchActivity<FinishRegViewModel> {
    private CustomToolbar toolbar;
    private ImageView studentIcon;
    private ImageView teacherIcon;
    private TextView studentText;
    private TextView teacherText;
    protected View teacherRow;
    protected View studentRow;
    protected Button sureButton;
    private int roleType = 0; // 0：学生  1：老师
    private String phone;
    private String pwd;
    private String code;
    /**
     * Stays -1 when the intent has no thirdType extra; the confirm handler treats any negative
     * value as a plain phone registration.
     */
    private int thirdType;
    private String imageUrl;
    private String nickName;
    private CustomDialog dialog;
    private String thirdUserId;
    private String passwordType;
    private boolean isDuiaLogin;
    /**
     * Numeric form of the SEX extra, passed as it is to the third-party registration call.
     */
    private int thirdUserType;

    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(FinishRegViewModel.class);
    }

    @Override
    public int getLayoutId2(Bundle savedInstanceState) {
        return R.layout.lg_choose_role_activity;
    }

    @Override
    public void initData() {
        phone = getIntent().getStringExtra("phone");
        pwd = getIntent().getStringExtra("PWD");
        code = getIntent().getStringExtra("code");
        thirdType = getIntent().getIntExtra("thirdType", -1);
        imageUrl = getIntent().getStringExtra("imageUrl");
        nickName = getIntent().getStringExtra("nickName");
        thirdUserId = getIntent().getStringExtra("thirdUserId");
        passwordType = getIntent().getStringExtra("passwordType");
        isDuiaLogin = getIntent().getBooleanExtra("IS_DUIA_LOGIN", false);
        String sex = getIntent().getStringExtra("SEX");
        // A missing or empty SEX extra becomes 0; any other value must be a decimal integer
        // string, because Integer.parseInt throws NumberFormatException otherwise; for example "2"
        // gives 2.
        thirdUserType = TextUtils.isEmpty(sex) ? 0 : Integer.parseInt(sex);

        //设置数据监听
        ((FinishRegViewModel) viewModel).resultState.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                handleResult(integer);
            }

            // Only two result codes are acted on: 1 routes to class selection carrying the phone,
            // and 699 shows a one-button dialog; any other value leaves the screen as it is.
            public void handleResult(@Nullable Integer integer) {
                if (integer == 1) {
                    ARouter.getInstance()
                            .build("/login/ClassSelectActivity")
                            .withString("phone", phone)
                            .navigation();
                }
                if (integer == 699) {
                    // The dialog is kept in a field so the button listener below can dismiss it
                    // after routing.
                    dialog = new CustomDialog.Builder(SelectRoleActivity.this)
                            .setCancelable(true)
                            .setCustomLayout(R.layout.normal_one_buttion_confirm_dialog)
                            .setAnimationsEnabled(true)
                            .setFullWidth()
                            .addResourceId(R.id.tv_confirm)
                            .setListener(new OnButtonClickListener() {
                                @Override
                                public void onClick(View view, int v) {
                                    // NEW_TASK with CLEAR_TASK clears the existing task before
                                    // login starts, so back cannot return to this registration
                                    // flow.
                                    ARouter.getInstance()
                                            .build("/login/LoginActivity")
                                            .withString("phone", phone)
                                            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                                    dialog.dismiss();
                                }
                            })
                            .setText(R.id.tv_title, getString(R.string.lg_reg_not_success))
                            .setText(R.id.tv_confirm, getString(R.string.lg_reg_ok)).create();
                    dialog.show();
                }
            }

        });

    }

    @Override
    public void initView(View view) {
        StatusBarUtil.INSTANCE.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_write));
        // Stamps the shared activity time when the view is built, so a later onResume check
        // measures the gap from this moment.
        SessionTimeoutManager.getInstance().setLastActiveTime(System.currentTimeMillis());
        studentIcon = (ImageView) view.findViewById(R.id.iv_student);
        teacherIcon = (ImageView) view.findViewById(R.id.iv_teacher);
        toolbar = (CustomToolbar) view.findViewById(R.id.ct_toolbar_baby);
        studentText = (TextView) view.findViewById(R.id.tv_student);
        teacherText = (TextView) view.findViewById(R.id.tv_teacher);
        sureButton = (Button) view.findViewById(R.id.btn_sure);
        studentRow = view.findViewById(R.id.rl_student);
        teacherRow = view.findViewById(R.id.rl_teacher);
        // Student is the starting role, so confirm sends 0 if neither row has been tapped.
        roleType = 0;

        toolbar.setLeftImageListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Any negative thirdType, including the -1 default, means no third-party account;
                // the third-party call receives the role as a string, so 1 becomes "1".
                if (thirdType < 0) {//手机号注册
                    ((FinishRegViewModel) viewModel).finishRegistration(phone, pwd, roleType, code);
                } else {//第三方注册
                    ((FinishRegViewModel) viewModel).finishRegistrationWithInfo(thirdType, thirdUserId, thirdUserType, phone, String.valueOf(roleType), code, pwd);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        studentRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                //设置为学生
                selectStudent();
                // The stored role is what confirm sends; the row styling alone does not change it,
                // so both steps are needed together.
                roleType = 0;
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        teacherRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                selectTeacher();
                roleType = 1;
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Selected icon and dark text go to student, unselected icon and grey text go to teacher;
     * selectTeacher is the mirror image.
     */
    private void selectStudent() {
        studentIcon.setImageResource(R.mipmap.lg_student_choose);
        teacherIcon.setImageResource(R.mipmap.lg_paretent_no_choose);
        studentText.setTextColor(getResources().getColor(R.color.color_111111));
        teacherText.setTextColor(getResources().getColor(R.color.color_999999));
    }

    private void selectTeacher() {
        studentIcon.setImageResource(R.mipmap.lg_student_no_choose);
        teacherIcon.setImageResource(R.mipmap.lg_paretent_choose);
        studentText.setTextColor(getResources().getColor(R.color.color_999999));
        teacherText.setTextColor(getResources().getColor(R.color.color_111111));
    }

    /**
     * Layout id handed to the base activity for its progress view.
     */
    @Override
    protected int getProgressLayoutId() {
        return R.layout.network_dialog_loading;
    }

    /**
     * Returning false tells the base activity not to use its status layout.
     */
    @Override
    protected Boolean useStatusLayout() {
        return false;
    }

    @Override
    protected void onResume() {
        // The timeout check runs before super.onResume and also refreshes the stamp, so returning
        // within ten minutes keeps the user on this page.
        SessionTimeoutManager.getInstance().checkTimeout();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Records when the user left, which is the starting point for the next onResume check.
        SessionTimeoutManager.getInstance().setLastActiveTime(System.currentTimeMillis());
        super.onPause();
    }
}
