/*
 * Asks the user to confirm a phone number during third-party login, then routes by the view
 * model's answer. The third-party profile arrives in intent extras in initView and is forwarded
 * unchanged to the next screen. A submit click must pass the two-second throttle and the canSubmit
 * flag, is validated in submitPhone, and then triggers viewModel.checkUserInfo. The check state
 * LiveData drives handleState: 1000 goes to code verification, 1001 offers login with the existing
 * account, and 1002 shows an acknowledge-only dialog and clears the input. canSubmit is cleared
 * before each request and set back by handleState and by the checkDone LiveData.
 */
package com.lormevio.app_login.activity.thrid_auth;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lormevio.app_login.R;
import com.lormevio.app_login.activity.SessionTimeoutManager;
import com.lormevio.app_login.viewmodel.AuthThridCheckUserInfoViewModel;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.listener.SimpleTextWatcher;
import com.lormevio.lib_core.utils.CommonUtils;
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.jakewharton.rxbinding2.view.RxView;
import com.ui.dialog.CustomDialog;
import com.ui.dialog.OnButtonClickListener;
import com.ui.toast.ToastProvider;
import com.ui.define.CustomToolbar;

import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

/**
 * 第三方登录先检测手机号
 */

@Route(path = "/login/AuthLoginCheckPhoneActivity")
public class AuthLoginCheckPhoneStatusActivity extends BasicArchActivity<AuthThridCheckUserInfoViewModel> {

    private EditText phoneInput;
    private CustomToolbar toolbar;
    private ImageView clearButton;
    private Button submitButton;
    private String phone;
    private String sex;//性别
    private String imageUrl;//第三方的用户头像
    private String nickName;//第三方用户昵称
    private String thirdUserId;//第三方用户id
    private int thirdType;//第三方类型
    private CustomDialog dialog;
    /**
     * Blocks a second request while one is pending. submitPhone sets it to false, and it stays
     * false until the view model posts a state or checkDone.
     */
    private boolean canSubmit = true;

    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(AuthThridCheckUserInfoViewModel.class);
    }

    @Override
    public int getLayoutId2(Bundle savedInstanceState) {
        return R.layout.lg_auth_login_check_phone_activity;
    }

    @Override
    public void initData() {
        // Stamps the last-active time at setup. onPause stamps it again, and onResume asks
        // SessionTimeoutManager to check for timeout.
        SessionTimeoutManager.getInstance().setLastActiveTime(System.currentTimeMillis());
        viewModel.getCheckState().observe(this, state -> handleState(state));
        // This path sets canSubmit back to true independently of the check state value, so
        // submission unlocks whenever the view model posts checkDone.
        viewModel.checkDone.observe(this,state -> setCanSubmit(true));
    }

    /***
     * 设置点击状态
     * @param b
     */
    private void setCanSubmit(boolean b) {
        canSubmit = b;
    }


    /**
     * Maps the check state code to the next step. Codes other than 1000, 1001 and 1002 only unlock
     * submission. Each branch forwards the current input text as the phone, not the phone extra
     * received in initView.
     */
    private void handleState(Integer state) {
        if (state == 1000) {
            ARouter.getInstance().build("/login/RegAuthCheckSecurityCode")
                    .withString("phone", phoneInput.getText().toString())
                    .withString("imageUrl", imageUrl)
                    .withString("nickName", nickName)
                    .withString("thirdUserId", thirdUserId)
                    .withInt("thirdType", thirdType)
                    .withString("SEX", sex)
                    .navigation();
        }

        if (state == 1001) {
            dialog = new CustomDialog.Builder(AuthLoginCheckPhoneStatusActivity.this)
                    .setCancelable(false)
                    .setCustomLayout(R.layout.auth_third_normal_confirm_dialog)
                    .setAnimationsEnabled(true)
                    .setFullWidth()
                    .setText(R.id.tv_title, getString(R.string.lg_auth_login_exist2))
                    .addResourceId(R.id.tv_left_cancel)
                    .addResourceId(R.id.tv_right_confirm)
                    .setListener((view, which) -> {
                        // Only which == 1 navigates to AuthLoginActivity. Every button, including
                        // cancel, dismisses the dialog afterwards.
                        switch (which) {
                            case 1:
                                ARouter.getInstance().build("/login/AuthLoginActivity")
                                        .withString("phone", phoneInput.getText().toString())
                                        .withString("imageUrl", imageUrl)
                                        .withString("nickName", nickName)
                                        .withString("SEX", sex)
                                        .withString("thirdUserId", thirdUserId)
                                        .withInt("thirdType", thirdType)
                                        .navigation();
                                break;
                        }
                        dialog.dismiss();
                    }).create();
            dialog.show();
        }

        if (state == 1002) {
            dialog = new CustomDialog.Builder(AuthLoginCheckPhoneStatusActivity.this)
                    .setCancelable(false)
                    .setCustomLayout(com.lormevio.lib_core.R.layout.auth_third_exit_dialog_out)
                    .setAnimationsEnabled(true)
                    .setFullWidth()
                    .setText(com.lormevio.lib_core.R.id.tv_right_confirm, getString(R.string.know))
                    .setText(com.lormevio.lib_core.R.id.tv_title, getString(R.string.lg_auth_login_exist1))
                    .addResourceId(com.lormevio.lib_core.R.id.tv_right_confirm)
                    .setListener(new OnButtonClickListener() {
                        @Override
                        public void onClick(View view, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }).create();
            dialog.show();
            // Clearing the input fires phoneWatcher, which disables submit and hides the clear
            // button.
            phoneInput.setText("");
        }
        // Runs for every state, so both handled and unrecognised codes unlock the submit guard.
        setCanSubmit(true);
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    public void initView(View view) {
        StatusBarUtil.INSTANCE.setStatusBarColor(this, ContextCompat.getColor(this,R.color.color_write));
        phone = getIntent().getStringExtra("phone");
        thirdType = getIntent().getIntExtra("thirdType", -1);
        imageUrl = getIntent().getStringExtra("imageUrl");
        nickName = getIntent().getStringExtra("nickName");
        thirdUserId = getIntent().getStringExtra("thirdUserId");
        sex = getIntent().getStringExtra("SEX");
        phoneInput = view.findViewById(R.id.et_phone);
        toolbar = view.findViewById(R.id.ct_toolbar_baby);
        clearButton = view.findViewById(R.id.iv_clear_input);
        submitButton = view.findViewById(R.id.btn_sure);
        // Submit starts disabled, with the inactive background, until phoneWatcher sees at least
        // one character.
        submitButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
        submitButton.setEnabled(false);
        clearButton.setVisibility(View.GONE);
        bindListeners();
        // The prefill happens after phoneWatcher is attached in bindListeners. A prefilled number
        // therefore enables submit right away.
        phoneInput.setText(phone);
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        // phoneWatcher is a field initialised at construction, so it already exists here, before
        // the prefill in initView triggers it.
        phoneInput.addTextChangedListener(phoneWatcher);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneInput.setText("");
            }
        });
        toolbar.setLeftImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // throttleFirst lets the first click through and drops further clicks for two seconds.
        // canSubmit also blocks clicks while a request is outstanding, which can last longer than
        // the throttle window.
        RxView.clicks(submitButton).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (canSubmit) {
                    submitPhone();
                }
            }
        });
    }


    /**
     * Validation runs in order: empty input toasts lg_login_phone, and a CommonUtils.isPhoneNumber
     * failure toasts lg_error_phone. Both return with canSubmit still true, so the user can retry.
     */
    private void submitPhone() {
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            ToastProvider.getManager().showToast(getBaseContext(), R.string.lg_login_phone);
            return;
        }

        if (!CommonUtils.isPhoneNumber(phoneInput.getText().toString())) {
            ToastProvider.getManager().showToast(getBaseContext(), R.string.lg_error_phone);
            return;
        }
        hideKeyboard();
        // Locked before the request so repeat clicks are ignored until handleState or checkDone
        // unlocks it.
        setCanSubmit(false);
        // The third-party type is sent as text. With no thirdType extra it is -1, so the view
        // model receives "-1".
        viewModel.checkUserInfo(phoneInput.getText().toString(), String.valueOf(thirdType));
    }

    /***
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        // The timeout check runs before the base class resumes, paired with the time stamped in
        // onPause.
        SessionTimeoutManager.getInstance().checkTimeout();
        super.onResume();
    }

    @Override
    protected void onPause() {
        SessionTimeoutManager.getInstance().setLastActiveTime(System.currentTimeMillis());
        super.onPause();
    }

    /**
     * Enables submit and shows the clear button for any non-empty text, and reverts both when the
     * text becomes empty. It checks length only; format validation waits for submitPhone.
     */
    TextWatcher phoneWatcher = new SimpleTextWatcher() {
        private int length;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            length = s.length();
            if (length > 0) {
                submitButton.setBackgroundResource(R.drawable.lg_login_sure_button);
                submitButton.setEnabled(true);
                clearButton.setVisibility(View.VISIBLE);
            } else {
                submitButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
                submitButton.setEnabled(false);
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected int getProgressLayoutId() {
        return R.layout.network_dialog_loading;
    }

    @Override
    protected Boolean useStatusLayout() {
        return false;
    }

}
