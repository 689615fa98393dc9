/*
 * Checks a security code for the phone passed in the intent and, when the code is accepted, moves
 * on to the password-setting screen with the phone and the code. Tapping the get-code text starts
 * a 60-second countdown that locks that text and asks the view model to send a code. The watcher
 * enables confirm once four or more characters are typed. submit requires the agreement flag and a
 * non-empty code before verifySecurityCode runs, and the getVerifiedState observer routes on the
 * result. SessionTimeoutManager gets the activity time on load and on pause and is checked on
 * resume, and the countdown is cancelled on destroy.
 */
package com.lormevio.app_login.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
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
import com.lormevio.app_login.viewmodel.RegCheckSecurityCodeViewModel;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.listener.SimpleTextWatcher;
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.ui.define.CustomToolbar;
import com.ui.toast.ToastProvider;

@Route(path = "/login/RegCheckSecurityCodeNormal")
public class RegCheckPhoneActivity extends BasicArchActivity<RegCheckSecurityCodeViewModel> {


    private EditText codeInput;
    private Button confirmButton;
    private TextView getCodeButton;
    private ImageView agreeCheckbox;
    private TextView agreementLink;
    private TextView agreementTip;
    private ImageView clearButton;

    private CustomToolbar toolbar;

    /**
     * Starts true, so the agreement check passes until the user taps the checkbox; each tap flips
     * it.
     */
    private boolean agreed = true;

    private String phone;

    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(RegCheckSecurityCodeViewModel.class);
    }

    @Override
    public int getLayoutId2(@Nullable Bundle savedInstanceState) {
        return R.layout.lg_security_code_activity;
    }

    @Override
    public void initData() {

        SessionTimeoutManager.getInstance().setLastActiveTime(System.currentTimeMillis());

        // Used both to request and to verify the code, and forwarded to the next screen; it is
        // null when the extra is absent.
        phone = getIntent().getStringExtra("phone");
        ((RegCheckSecurityCodeViewModel) viewModel).getVerifiedState().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleResult((Integer) o);
            }

            public void handleResult(@Nullable Integer retCode) {
                // 1 means the code was accepted; any other value shows the code-error toast and
                // keeps the user here.
                if (retCode == 1) {
                    // The code is read from the field when the result arrives, not when submit
                    // ran, and this screen stays open behind the next one.
                    ARouter.getInstance().build("/login/SetUserPwdActivity")
                            .withString("phone", phone)
                            .withString("code", codeInput.getText().toString())
                            .navigation();
                } else {
                    ToastProvider.getManager().showToast(getBaseContext(), R.string.lg_check_code_error);
                }
            }
        });
    }

    @Override
    public void initView(View rootView) {
        StatusBarUtil.INSTANCE.setStatusBarColor(this,ContextCompat.getColor(this, R.color.color_write));
        toolbar = rootView.findViewById(R.id.ct_toolbar_baby);
        codeInput = (EditText) rootView.findViewById(R.id.et_code);
        confirmButton = (Button) rootView.findViewById(R.id.btn_sure);
        getCodeButton = (TextView) rootView.findViewById(R.id.tv_get_code);
        agreeCheckbox = (ImageView) rootView.findViewById(R.id.iv_agree);
        agreementLink = (TextView) rootView.findViewById(R.id.tv_show_tip);
        agreementTip = (TextView) rootView.findViewById(R.id.tv_show_tip_one);
        confirmButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
        // setEnabled(false), unlike setClickable, is not undone by setOnClickListener, so confirm
        // stays off until the watcher sees at least four characters.
        confirmButton.setEnabled(false);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_clear_input);
        // The clear icon appears only while the field has text; the watcher manages it from here
        // on.
        clearButton.setVisibility(View.GONE);
        codeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {

                    hideKeyboard();
                }
                // Returning false lets the EditText still handle the Enter key itself.
                return false;
            }
        });


        setListeners();
    }

    private void submit() {
        hideKeyboard();
        // The agreement is checked before the code, so with the box unticked the agreement toast
        // shows even when the field is empty.
        if (!agreed) {
            ToastProvider.getManager().showToast(getBaseContext(), R.string.lg_choose_reg_agree);
        } else if (TextUtils.isEmpty(codeInput.getText().toString())) {
            ToastProvider.getManager().showToast(getBaseContext(), R.string.lg_code_input);
        } else {
            // Because confirm is enabled only at four or more characters, submit normally reaches
            // this call; verification uses the phone from the intent.
            viewModel.verifySecurityCode(phone, codeInput.getText().toString());
        }
    }


    /**
     * Runs for 60000 ms with a tick every 1000 ms; the one instance is reused for every code
     * request and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // Disabled on every tick, so the text cannot restart the countdown or request
                // another code while it runs.
                getCodeButton.setEnabled(false);
                // The remaining seconds use integer division: with 42999 ms left the label shows
                // 42.
                getCodeButton.setText(getString(R.string.code_replay, millisUntilFinished / 1000));
            } catch (Exception e) {
                // Exceptions from the view updates are printed and swallowed, so they never escape
                // the timer callback.
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            try {
                // When the countdown ends, the text is enabled again, relabelled for a repeat
                // request and given the theme colour.
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.lg_get_code_again);
                getCodeButton.setTextColor(getResources().getColor(R.color.main_theme_color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private void setListeners() {
        toolbar.setLeftImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                submit();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // start posts its first tick at once, so the text is disabled right after the tap;
                // the text then turns grey and a code is requested for the intent's phone.
                countDownTimer.start();
                getCodeButton.setTextColor(getResources().getColor(R.color.color_999999));
                ((RegCheckSecurityCodeViewModel) viewModel).sendSecurityCode(phone);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        agreeCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The icon is chosen from the old value before the flip: tapping while agreed
                // shows the unticked image and sets agreed to false.
                if (agreed) {
                    agreeCheckbox.setImageResource(R.mipmap.iv_xieyi_no_choose);
                } else {
                    agreeCheckbox.setImageResource(R.mipmap.iv_xieyi_choose);
                }
                agreed = !agreed;
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        agreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Both agreement texts open the same web screen, passing the agreement address and
                // a localized title.
                ARouter.getInstance().build("/web/normal/WebViewActivity")
                        .withString("URL", "https://api.example/wap/agreement")
                        .withString("TITLE", getString(R.string.lg_reg_web_title))
                        .navigation();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        agreementTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                ARouter.getInstance().build("/web/normal/WebViewActivity")
                        .withString("URL", "https://api.example/wap/agreement")
                        .withString("TITLE", getString(R.string.lg_reg_web_title))
                        .navigation();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Emptying the field fires the watcher, which hides this icon and disables
                // confirm.
                codeInput.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Attached last, after initView disabled confirm and hid the clear icon, so that state
        // holds until the first edit.
        codeInput.addTextChangedListener(textWatcher);
    }

    /**
     * 验证码输入框的文字监听
     */
    TextWatcher textWatcher = new SimpleTextWatcher() {

        private int length;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Unlike the reset screen's watcher, this one does not remove spaces, so they count
            // toward the length.
            length = s.length();

            if (length > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }

            // No upper bound applies: "123" keeps confirm disabled, while "1234" or any longer
            // code enables it.
            if (length >= 4) {
                confirmButton.setBackgroundResource(R.drawable.lg_login_sure_button);
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
                confirmButton.setEnabled(false);
            }
        }
    };

    /**
     * 隐藏手机键盘
     */
    protected void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
    }

    @Override
    protected int getProgressLayoutId() {
        return R.layout.network_dialog_loading;
    }

    @Override
    protected Boolean useStatusLayout() {
        return Boolean.FALSE;
    }

    @Override
    protected void onResume() {
        SessionTimeoutManager.getInstance().checkTimeout();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Refreshes the stored time on every pause, before super.onPause.
        SessionTimeoutManager.getInstance().setLastActiveTime(System.currentTimeMillis());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching this destroyed screen's views.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
