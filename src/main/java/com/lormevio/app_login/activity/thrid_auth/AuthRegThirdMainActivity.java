/*
 * Verifies a code sent to a phone number during third-party registration, then hands off to the
 * password screen. The phone and third-party profile come from intent extras in initData. Tapping
 * get code starts a 60-second countdown and asks the view model to send a code. Submit is enabled
 * once four characters are typed; it checks the agreement flag and calls verifySecurityCode. The
 * verified state LiveData drives handleResult, which on state 1 forwards the profile, phone and
 * typed code to SetUserPwdActivity.
 */
package com.lormevio.app_login.activity.thrid_auth;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lormevio.app_login.R;
import com.lormevio.app_login.activity.SessionTimeoutManager;
import com.lormevio.app_login.viewmodel.RegThirdAuthCheckSecurityCodeViewModel;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.listener.SimpleTextWatcher;
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.ui.toast.ToastProvider;
import com.ui.define.CustomToolbar;

/**
 * 第三方直接注册主界面
 *
 */
@Route(path = "/login/RegAuthCheckSecurityCode")
public class AuthRegThirdMainActivity extends BasicArchActivity<RegThirdAuthCheckSecurityCodeViewModel> {
    private CustomToolbar toolbar;
    private EditText codeInput;
    private Button submitButton;
    private TextView getCodeText;
    private ImageView agreeIcon;//用户协议
    private TextView agreementTipText;//第一部分的跳转
    private ImageView clearButton;
    private TextView agreementLinkText;//第二部分的跳转
    private String phone;
    /**
     * Starts true, so the agreement is preselected. agreeIcon toggles it, and submitCode refuses
     * to proceed while it is false.
     */
    private boolean agreed = true;///是否选择了协议
    //第三方的信息
    private int thirdType;
    private String imageUrl;
    private String nickName;
    private String thirdUserId;
    private String sex;//第三方性别信息
    //验证码的倒计时
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
            // View updates are wrapped so that an exception here is printed rather than propagated
            // out of the tick callback.
            try {
                getCodeText.setEnabled(false);
                // Remaining time is shown in whole seconds by integer division, e.g. 42500 ms left
                // displays 42. Disabling the text on each tick keeps it unclickable for the whole
                // countdown.
                getCodeText.setText(getString(R.string.code_replay, l / 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFinish() {
            try {
                getCodeText.setEnabled(true);
                getCodeText.setText(R.string.lg_get_code_again);
                // Restores the theme colour that the click handler greyed out.
                getCodeText.setTextColor(getResources().getColor(R.color.main_theme_color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(RegThirdAuthCheckSecurityCodeViewModel.class);
    }

    @Override
    public int getLayoutId2(Bundle savedInstanceState) {
        return R.layout.lg_security_code_activity;
    }

    @Override
    public void initData() {
        SessionTimeoutManager.getInstance().setLastActiveTime(System.currentTimeMillis());
        phone = getIntent().getStringExtra("phone");
        thirdType = getIntent().getIntExtra("thirdType", -1);
        imageUrl = getIntent().getStringExtra("imageUrl");
        nickName = getIntent().getStringExtra("nickName");
        thirdUserId = getIntent().getStringExtra("thirdUserId");
        sex = getIntent().getStringExtra("SEX");
        // handleResult runs for each verified state the view model posts.
        viewModel.getVerifiedState().observe(this, state -> handleResult(state));
    }

    /**
     * Only state 1 moves on. Any other value shows lg_check_code_error and leaves the user on this
     * screen to retry.
     */
    private void handleResult(Integer state) {
        if (state == 1) {
            // passwordType "1" and IS_DUIA_LOGIN false are fixed for this flow. The code is read
            // from the input at navigation time, not captured when it was submitted.
            ARouter.getInstance().build("/login/SetUserPwdActivity")
                    .withString("phone", phone)
                    .withString("imageUrl", imageUrl)
                    .withString("nickName", nickName)
                    .withString("thirdUserId", thirdUserId)
                    .withInt("thirdType", thirdType)
                    .withString("SEX", sex)
                    .withBoolean("IS_DUIA_LOGIN", false)
                    .withString("passwordType", "1")
                    .withString("code", codeInput.getText().toString())
                    .navigation();
        } else {
            ToastProvider.getManager().showToast(getBaseContext(), R.string.lg_check_code_error);
        }
    }

    @Override
    public void initView(View view) {
        StatusBarUtil.INSTANCE.setStatusBarColor(this, ContextCompat.getColor(this,R.color.color_write));
        toolbar = view.findViewById(R.id.ct_toolbar_baby);
        codeInput = view.findViewById(R.id.et_code);
        submitButton = view.findViewById(R.id.btn_sure);
        getCodeText = view.findViewById(R.id.tv_get_code);
        agreeIcon = view.findViewById(R.id.iv_agree);
        agreementTipText = view.findViewById(R.id.tv_show_tip);
        agreementLinkText = view.findViewById(R.id.tv_show_tip_one);
        // Submit starts disabled until codeWatcher sees four characters, and clear stays hidden
        // until there is text.
        submitButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
        submitButton.setEnabled(false);
        clearButton = view.findViewById(R.id.iv_clear_input);
        clearButton.setVisibility(View.GONE);
        codeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard. Returning false lets the EditText handle the key
                // as usual.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                }
                return false;
            }
        });

        bindListeners();
    }

    /**
     * Hides the keyboard first, even when validation then fails. It checks agreement, then
     * non-empty input, and either failure toasts and returns without calling the view model.
     */
    private void submitCode() {
        hideKeyboard();
        if (!agreed) {
            ToastProvider.getManager().showToast(getBaseContext(), R.string.lg_choose_reg_agree);
            return;
        }
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            ToastProvider.getManager().showToast(getBaseContext(), R.string.lg_code_input);
            return;
        }
        //提交验证码
        viewModel.verifySecurityCode(phone, codeInput.getText().toString());
    }


    private void bindListeners() {
        toolbar.setLeftImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AuthRegThirdMainActivity.this.finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCode();
            }
        });
        //获取验证码的点击
        getCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the countdown before the request, and onTick then disables this text
                // until onFinish. The phone sent is the intent extra, not user input.
                countDownTimer.start();
                getCodeText.setTextColor(getResources().getColor(R.color.color_999999));
                viewModel.sendSecurityCode(phone);
            }
        });

        agreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks the image for the new state from the old value, then flips the flag.
                // Tapping while agreed shows the unchosen icon and sets agreed to false.
                if (agreed) {
                    agreeIcon.setImageResource(R.mipmap.iv_xieyi_no_choose);
                } else {
                    agreeIcon.setImageResource(R.mipmap.iv_xieyi_choose);
                }
                agreed = !agreed;
            }
        });

        // Both agreement texts open the same agreement page through the web view route.
        agreementTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ARouter.getInstance().build("/web/normal/WebViewActivity")
                        .withString("URL", "https://api.example/wap/agreement")
                        .withString("TITLE", getString(R.string.lg_reg_web_title))
                        .navigation();
            }
        });
        agreementLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ARouter.getInstance().build("/web/normal/WebViewActivity")
                        .withString("URL", "https://api.example/wap/agreement")
                        .withString("TITLE", getString(R.string.lg_reg_web_title))
                        .navigation();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeInput.setText("");
            }
        });
        // Attached last, after every view it touches has been found in initView.
        codeInput.addTextChangedListener(codeWatcher);
    }

    /**
     * Clear appears for any text, but submit needs at least four characters: "123" keeps it
     * disabled and "1234" enables it. Longer input is not blocked here.
     */
    TextWatcher codeWatcher = new SimpleTextWatcher() {
        private int length;
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            length = s.length();
            if (length > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
            if (length >= 4) {
                submitButton.setBackgroundResource(R.drawable.lg_login_sure_button);
                submitButton.setEnabled(true);
            } else {
                submitButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
                submitButton.setEnabled(false);
            }
        }
    };

    /***
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
    }

    @Override
    protected int getProgressLayoutId() {
        return R.layout.network_dialog_loading;
    }

    @Override
    protected Boolean useStatusLayout() {
        return false;
    }

    @Override
    protected void onResume() {
        // The timeout check runs before the base class resumes, paired with the time stamped in
        // onPause and initData.
        SessionTimeoutManager.getInstance().checkTimeout();
        super.onResume();
    }

    @Override
    protected void onPause() {
        SessionTimeoutManager.getInstance().setLastActiveTime(System.currentTimeMillis());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so the timer does not keep updating getCodeText after the activity
        // is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

}
