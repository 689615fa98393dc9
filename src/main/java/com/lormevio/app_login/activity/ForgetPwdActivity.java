/*
 * First step of resetting a password: the phone number comes from the intent and is locked, the
 * user asks for a verification code and types it in, and confirm sends both to the view model for
 * checking. Requesting a code starts a 60-second countdown that keeps the request control
 * disabled. Confirm is enabled only once the code has at least four characters. When verifyResult
 * becomes 1 the activity opens the screen that sets the new password, passing the phone and code,
 * and finishes.
 */
package com.lormevio.app_login.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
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
import com.lormevio.app_login.viewmodel.ForgetPwdViewModel;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.listener.SimpleTextWatcher;
import com.lormevio.lib_core.utils.CommonUtils;
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.ui.define.CustomToolbar;
import com.ui.toast.ToastProvider;

@Route(path = "/login/ForgetPwdActivity")
public class ForgetPwdActivity extends BasicArchActivity<ForgetPwdViewModel> {
    private EditText phoneInput;
    private EditText codeInput;
    private ImageView clearPhoneButton;
    private ImageView clearCodeButton;
    private TextView getCodeView;
    private Button sureButton;
    private CustomToolbar toolbar;
    private String phone;
    /**
     * Runs 60 s in 1 s ticks; it is created with the activity and cancelled in onDestroy, so ticks
     * cannot reach views after the activity is gone.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (getCodeView != null) {
                    getCodeView.setEnabled(false);
                    // Shows whole seconds left, truncated: 59,999 ms shows 59.
                    getCodeView.setText(getString(R.string.code_replay, millisUntilFinished / 1000));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            try {
                if (getCodeView != null) {
                    // Re-enables the control and restores the theme color that the click handler
                    // had turned grey.
                    getCodeView.setEnabled(true);
                    getCodeView.setText(R.string.lg_get_code_again);
                    getCodeView.setTextColor(getResources().getColor(R.color.main_theme_color));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(ForgetPwdActivity.this).get(ForgetPwdViewModel.class);
    }

    /**
     * Only records the current length; it changes no view.
     */
    TextWatcher phoneWatcher = new SimpleTextWatcher() {
        private int textLength;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            textLength = s.length();
        }
    };

    TextWatcher codeWatcher = new SimpleTextWatcher() {
        private int textLength;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            textLength = s.length();
            // Four characters is the threshold: "123" leaves confirm disabled with the
            // pressed-style background, "1234" enables it.
            if (textLength >= 4) {
                sureButton.setBackgroundResource(R.drawable.lg_login_sure_button);
                sureButton.setEnabled(true);
            } else {
                sureButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
                sureButton.setEnabled(false);
            }
            // The clear icon is visible whenever the code field holds any text.
            clearCodeButton.setVisibility(textLength > 0 ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    public int getLayoutId2(Bundle savedInstanceState) {
        return R.layout.lg_forget_pwd_activity;
    }

    @Override
    public void initData() {
        viewModel.verifyResult.observe(ForgetPwdActivity.this, new Observer<Integer>() {
                    @Override
                    public void onChanged(@Nullable Integer integer) {
                        handleResult(integer);
                    }

                    public void handleResult(@Nullable Integer integer) {
                        // Values other than 1 keep the user here; the phone and code passed on are
                        // read back from the fields at this point.
                        if (integer == 1) {
                            ARouter.getInstance().build("/login/ReSetUserPwdActivity")
                                    .withString("phone", phoneInput.getText().toString())
                                    .withString("code", codeInput.getText().toString())
                                    .navigation();
                            finish();
                        }
                    }
                }
        );
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    public void initView(View rootView) {
        StatusBarUtil.INSTANCE.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_write));

        // The number is shown as passed and cannot be edited here; a missing extra leaves the
        // field empty.
        phone = getIntent().getStringExtra("phone");
        phoneInput = rootView.findViewById(R.id.et_phone);
        phoneInput.setText(phone);
        phoneInput.setEnabled(false);
        phoneInput.setFocusable(false);
        codeInput = rootView.findViewById(R.id.et_code);
        toolbar = rootView.findViewById(R.id.ct_toolbar_baby);
        clearPhoneButton = rootView.findViewById(R.id.iv_clear_input);
        clearCodeButton = rootView.findViewById(R.id.iv_clear_code_input);
        getCodeView = rootView.findViewById(R.id.tv_get_code);
        sureButton = rootView.findViewById(R.id.btn_sure);
        // Confirm starts disabled with the pressed-style background, matching the empty code field
        // until codeWatcher first runs.
        sureButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
        sureButton.setEnabled(false);
        clearPhoneButton.setVisibility(View.GONE);
        clearCodeButton.setVisibility(View.GONE);
        bindListeners();
    }

    private void bindListeners() {
        phoneInput.addTextChangedListener(phoneWatcher);
        codeInput.addTextChangedListener(codeWatcher);
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Each early return calls onClickEventExit first, so every enter is paired with an
                // exit.
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    ToastProvider.getManager().show(getBaseContext(), R.string.lg_login_phone);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (!CommonUtils.isPhoneNumber(phoneInput.getText().toString())) {
                    ToastProvider.getManager().show(getBaseContext(), R.string.lg_error_phone);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The countdown starts before the request is sent, so the control locks at once
                // whatever the request's outcome.
                countDownTimer.start();
                getCodeView.setTextColor(getResources().getColor(R.color.color_999999));
                viewModel.sendResetCode(phoneInput.getText().toString());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                phoneInput.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        clearCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                codeInput.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                submitForm();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        toolbar.setLeftImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        codeInput.setOnKeyListener(new View.OnKeyListener() {  //监听软/硬件键盘回车键
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the key event go on to normal handling after the keyboard
                // is hidden.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                }
                return false;
            }
        });
    }

    /**
     * Checks run in order, empty phone, malformed phone, empty code, and stop at the first failure
     * with a toast; code length is not checked again here, since confirm stays disabled below four
     * characters.
     */
    private void submitForm() {
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            ToastProvider.getManager().show(getBaseContext(), R.string.lg_login_phone);
            return;
        }
        if (!CommonUtils.isPhoneNumber(phoneInput.getText().toString())) {
            ToastProvider.getManager().show(getBaseContext(), R.string.lg_error_phone);
            return;
        }
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            ToastProvider.getManager().show(getBaseContext(), R.string.lg_code_input);
            return;
        }
        // The keyboard is dismissed only once every check passes; a failed check leaves it open
        // for correction.
        hideKeyboard();
        viewModel.verifyResetCode(phoneInput.getText().toString(), codeInput.getText().toString());
    }

    //隐藏键盘
    protected void hideKeyboard() {
        // Any view's window token identifies the same window; the code field's is used here.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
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
    protected void onDestroy() {
        // Cancelling before super stops pending ticks and the finish callback from running on a
        // destroyed activity.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
