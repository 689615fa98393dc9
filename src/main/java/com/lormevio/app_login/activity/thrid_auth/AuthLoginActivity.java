/*
 * Hosts the third-party login screen. It reads the third-party profile and phone from the
 * launching intent, copies them into an AuthThirdLoginViewModel, and shows an
 * AuthThirdCodeLoginFragment in the content container. initViewModel must create the view model
 * before initData writes into it. initView builds the fragment and wires the toolbar back button
 * to finish.
 */
package com.lormevio.app_login.activity.thrid_auth;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lormevio.app_login.R;
import com.lormevio.app_login.viewmodel.AuthThirdLoginViewModel;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.ui.define.CustomToolbar;

@Route(path = "/login/AuthLoginActivity")
public class AuthLoginActivity extends BasicArchActivity<AuthThirdLoginViewModel> {
    private CustomToolbar toolbar;
    private TextView codeLoginText;
    private View codeDivider;
    private View codeLayout;
    FragmentTransaction fragmentTransaction;
    AuthThirdCodeLoginFragment codeLoginFragment;//验证码注册登录
    private String phone;
    private String sex;//性别
    private String imageUrl;//第三方的用户头像
    private String nickName;//第三方用户昵称
    private String thirdUserId;//第三方用户id
    private int thirdType;//第三方类型
    /**
     * Starts true but is overwritten in initViewModel from the intent, so callers that omit the
     * extra get false.
     */
    protected boolean isComeFromMain = true;

    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(AuthThirdLoginViewModel.class);
        // The extra key is read exactly as spelled here. The 1001 branch of the phone check screen
        // launches this activity without it, so protocolAccepted ends up false on that path.
        isComeFromMain = getIntent().getBooleanExtra("IS_COME_FORM_MAIN",false);
        viewModel.protocolAccepted = isComeFromMain;
    }

    @Override
    public int getLayoutId2(Bundle savedInstanceState) {
        return R.layout.lg_auth_login_activity;
    }

    @Override
    public void initData() {
        phone = getIntent().getStringExtra("phone");
        sex = getIntent().getStringExtra("SEX");
        // -1 marks a missing third-party type.
        thirdType = getIntent().getIntExtra("thirdType", -1);
        imageUrl = getIntent().getStringExtra("imageUrl");
        nickName = getIntent().getStringExtra("nickName");
        thirdUserId = getIntent().getStringExtra("thirdUserId");
        viewModel.source = sex;
        viewModel.loginType = thirdType;
        viewModel.channel = thirdUserId;
        viewModel.setPhone(phone);
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void initView(View view) {
        StatusBarUtil.INSTANCE.setStatusBarColor(this, ContextCompat.getColor(this,R.color.color_write));
        toolbar = view.findViewById(R.id.ct_toolbar_baby);
        codeLoginText = view.findViewById(R.id.tv_code_login);
        codeDivider = view.findViewById(R.id.v_code_diver);
        codeLayout = view.findViewById(R.id.rl_code);
        // A fresh fragment is created on each initView call, and showCodeFragment places it.
        codeLoginFragment = new AuthThirdCodeLoginFragment();
        showCodeFragment();
        bindListeners();
    }
    /****
     * 展示验证码登录Fragment
     */
    private void showCodeFragment() {
        codeLoginText.setTextColor(getResources().getColor(R.color.color_111111));
        codeDivider.setVisibility(View.VISIBLE);
        // A new transaction is begun on every call because a committed transaction cannot be
        // committed again. replace swaps out whatever fragment is currently in ll_content_info.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        //注意replace方法中的id为安卓的id值，不加引号
        fragmentTransaction.replace(R.id.ll_content_info, codeLoginFragment);
        //事务提交方法不是立即执行的，而是由activity管理执行的
        fragmentTransaction.commit();
    }

    private void bindListeners() {
        toolbar.setLeftImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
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
