/*
 * Hosts the login screen, which switches between a password-login fragment and a code-login
 * fragment inside one container. initViewModel copies the entry flag into the view model's
 * agreementChecked, and initData passes the "phone" extra to the view model through setPhone.
 * initView must find every view and create both fragments before showPwdLogin runs, because the
 * show methods recolour the tabs, toggle the dividers and replace the container's fragment. The
 * tab areas and the toolbar's back icon are wired afterwards in setListeners.
 */
package com.lormevio.app_login.activity;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lormevio.app_login.R;
import com.lormevio.app_login.fragment.CodeLoginFragment;
import com.lormevio.app_login.fragment.PwdLoginFragment;
import com.lormevio.app_login.viewmodel.LoginViewModel;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.ui.define.CustomToolbar;

/**
 * ReSetUserPwdActivity opens this path with a "phone" extra after a successful reset, and initData
 * reads that extra.
 */
@Route(path = "/login/LoginMainActivity")
public class LoginActivity extends BasicArchActivity<LoginViewModel> {


    private TextView pwdLoginTab;
    private View pwdDivider;
    private TextView codeLoginTab;
    private View codeDivider;
    private LinearLayout contentLayout;
    private View pwdLayout;
    private View codeLayout;
    private CustomToolbar toolbar;

    /**
     * Created once in initView; every tab switch puts one of these same two instances back into
     * ll_content_info rather than a new fragment.
     */
    PwdLoginFragment pwdLoginFragment;
    CodeLoginFragment codeLoginFragment;
    /**
     * Holds only the latest transaction; each show method begins and commits its own.
     */
    FragmentTransaction fragmentTransaction;

    /** 是否从主页进入 */
    protected boolean isComeFromMain = true;

    //手机号
    private String phone;


    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        // A missing extra reads as false, replacing the field's initial true; callers must send
        // this exact key for the flag to be set.
        isComeFromMain = getIntent().getBooleanExtra("IS_COME_FORM_MAIN", false);
        ((LoginViewModel)viewModel).agreementChecked = isComeFromMain;
    }

    @Override
    public int getLayoutId2(Bundle savedInstanceState) {
        return R.layout.lg_login_activity;
    }

    @Override
    public void initData() {

        phone = getIntent().getStringExtra("phone");
        // ViewModelProviders returns the instance already held for this activity when one exists,
        // so setPhone reaches the same view model that initViewModel stored. A missing extra
        // passes null.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        viewModel.setPhone(phone);
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void initView(View rootView) {

        StatusBarUtil.INSTANCE.setStatusBarColor(this,ContextCompat.getColor(this, R.color.color_write));
        toolbar = rootView.findViewById(R.id.ct_toolbar_baby);
        pwdLoginTab = rootView.findViewById(R.id.tv_pwd_login);
        pwdDivider = rootView.findViewById(R.id.v_pwd_diver);
        codeLoginTab = rootView.findViewById(R.id.tv_code_login);
        codeDivider = rootView.findViewById(R.id.v_code_diver);
        contentLayout = rootView.findViewById(R.id.ll_content_info);
        pwdLayout = rootView.findViewById(R.id.rl_pwd);
        codeLayout = rootView.findViewById(R.id.rl_code);

        codeLoginFragment = new CodeLoginFragment();
        pwdLoginFragment = new PwdLoginFragment();
        // Password login is the default tab; this call needs the views and fragments assigned just
        // above.
        showPwdLogin();

        setListeners();
    }

    private void showPwdLogin() {
        pwdLoginTab.setTextColor(getResources().getColor(R.color.color_111111));
        codeLoginTab.setTextColor(getResources().getColor(R.color.color_999999));
        pwdDivider.setVisibility(View.VISIBLE);
        codeDivider.setVisibility(View.GONE);
        // replace removes whatever fragment currently sits in ll_content_info (the container also
        // held as contentLayout) and adds the chosen one; commit schedules the change rather than
        // running it at once.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.ll_content_info,pwdLoginFragment);
        fragmentTransaction.commit();
    }

    /**
     * Mirror of showPwdLogin: the colours and dividers swap, and the code-login fragment replaces
     * the container's content.
     */
    private void showCodeLogin() {
        pwdLoginTab.setTextColor(getResources().getColor(R.color.color_999999));
        codeLoginTab.setTextColor(getResources().getColor(R.color.color_111111));
        pwdDivider.setVisibility(View.GONE);
        codeDivider.setVisibility(View.VISIBLE);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.ll_content_info,codeLoginFragment);
        fragmentTransaction.commit();
    }


    private void setListeners() {
        toolbar.setLeftImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket every click handler in these files; new handler
                // work belongs between them.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        /*
         *切换到密码登录
         * */
        pwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showPwdLogin();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /*
         *切换到验证码登录
         * */
        codeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showCodeLogin();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    @Override
    protected int getProgressLayoutId() {
        return R.layout.network_dialog_loading;
    }

    @Override
    protected Boolean useStatusLayout() {
        return Boolean.FALSE;
    }
}
