/*
 * Collects and checks a phone number and SMS code for an account described by third-party extras,
 * then routes to the next screen. In initView, the phone, password, type, avatar URL, nickname and
 * user id are read from the launching intent, and the phone prefills an editable field. The
 * get-code label validates the phone, starts a 60-second countdown and asks ThirdLoginViewModel to
 * send a code. Confirm validates both fields, snapshots them and calls checkExistThenVerify. The
 * view model answers through two live data streams: existState 1 shows a notice dialog, and
 * verifyState 1 forwards to the next screen and closes this one. Last-active time is recorded on
 * entry and on pause, and a timeout check runs on resume.
 */
package com.lormevio.app_login.activity.thrid_auth;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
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
import com.lormevio.app_login.activity.SessionTimeoutManager;
import com.lormevio.app_login.viewmodel.ThirdLoginViewModel;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.listener.SimpleTextWatcher;
import com.lormevio.lib_core.utils.CommonUtils;
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.ui.dialog.CustomDialog;
import com.ui.dialog.OnButtonClickListener;
import com.ui.toast.ToastProvider;
import com.ui.define.CustomToolbar;

/**
 * Registered with ARouter under this path, so other screens open it by path string rather than by
 * class.
 */
@Route(path = "/login/ThirdLoginCheckPhoneActivity")
public class DuiaLoginMainActivity extends BasicArchActivity<ThirdLoginViewModel> {


    private EditText phoneInput, codeInput;
    private ImageView clearPhoneView, clearCodeView;
    private TextView getCodeView;
    private Button sureButton;
    private String loginPhone;
    private CustomToolbar toolbar;
    /**
     * Copied from the launching intent and passed unchanged to whichever screen follows a
     * successful verification.
     */
    private String password, nickName, imageUrl, thirdUserId;
    /**
     * Holds -1 when the intent carries no thirdType extra.
     */
    private int thirdType;
    /**
     * Phone and code as they were when confirm passed validation; they are set just before the
     * view model call and read by the verifyState observer.
     */
    private String submittedPhone, submittedCode;



    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(ThirdLoginViewModel.class);
    }

    @Override
    public int getLayoutId2(Bundle savedInstanceState) {
        return R.layout.lg_thrid_login_check_phone_activity;
    }

    @Override
    public void initData() {
        // Records entry as activity for the session timeout manager, alongside the update made in
        // onPause.
        SessionTimeoutManager.getInstance().setLastActiveTime(System.currentTimeMillis());
        viewModel.verifyState.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleState((Integer) o);
            }

            public void handleState(@Nullable Integer state) {
                if (state == 1) {
                    // With a password extra present, verification leads to ClassSelectActivity,
                    // which receives it as PWD along with identity "1" and passwordType "0".
                    // Without one, SetUserPwdActivity opens with passwordType "1" and
                    // IS_DUIA_LOGIN set. Both routes receive the snapshot code and the third-party
                    // fields.
                    if (!TextUtils.isEmpty(password)) {
                        // Phone and code are the values captured when submit was tapped, so later
                        // edits to the fields are not forwarded.
                        ARouter.getInstance().build("/login/ClassSelectActivity").withString("phone", submittedPhone)
                                .withString("code", submittedCode).withString("PWD", password)
                                .withInt("thirdType", thirdType)
                                .withString("imageUrl", imageUrl)
                                .withString("nickName", nickName)
                                .withString("identity", String.valueOf(1)).withString("passwordType", "0")
                                .withString("thirdUserId", thirdUserId)
                                .navigation();

                    } else {
                        ARouter.getInstance().build("/login/SetUserPwdActivity").withString("phone", submittedPhone)
                                .withString("imageUrl", imageUrl)
                                .withString("nickName", nickName)
                                .withString("thirdUserId", thirdUserId)
                                .withInt("thirdType", thirdType)
                                .withBoolean("IS_DUIA_LOGIN", true)
                                .withString("passwordType", "1").withString("code", submittedCode).navigation();
                    }
                    // Closes this screen after either route, so going back from the next screen
                    // skips it.
                    finish();
                }
            }
        });

        viewModel.existState.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleState((Integer) o);
            }

            public void handleState(@Nullable Integer state) {
                if (state == 1) {
                    // Shows a non-cancelable notice whose only button dismisses it; the inputs
                    // stay as they are and nothing else happens.
                    dialog = new CustomDialog.Builder(DuiaLoginMainActivity.this)
                            .setCancelable(false)
                            .setCustomLayout(com.lormevio.lib_core.R.layout.auth_third_exit_dialog_out)
                            .setAnimationsEnabled(true)
                            .setFullWidth()
                            .setText(com.lormevio.lib_core.R.id.tv_right_confirm, getString(R.string.know))
                            .setText(com.lormevio.lib_core.R.id.tv_title, getString(R.string.lg_auth_login_exist3))
                            .addResourceId(com.lormevio.lib_core.R.id.tv_right_confirm)
                            .setListener(new OnButtonClickListener() {
                                @Override
                                public void onClick(View view, int position) {
                                    // The listener reads the field at click time, and by then
                                    // create() has already assigned it.
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            })
                            .create();
                    dialog.show();
                }
            }
        });
    }

    /**
     * Holds the notice built in the existState observer so that its button listener can dismiss
     * it.
     */
    CustomDialog dialog;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void initView(View contentView) {
        StatusBarUtil.INSTANCE.setStatusBarColor(DuiaLoginMainActivity.this, ContextCompat.getColor(this, R.color.color_write));
        // An absent string extra comes back null; setText with null leaves the phone field empty.
        loginPhone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("PWD");
        thirdType = getIntent().getIntExtra("thirdType", -1);
        imageUrl = getIntent().getStringExtra("imageUrl");
        nickName = getIntent().getStringExtra("nickName");
        thirdUserId = getIntent().getStringExtra("thirdUserId");
        phoneInput = (EditText) contentView.findViewById(R.id.et_phone);
        phoneInput.setText(loginPhone);
        phoneInput.setEnabled(true);
        phoneInput.setFocusable(true);
        codeInput = (EditText) contentView.findViewById(R.id.et_code);
        toolbar = (CustomToolbar) contentView.findViewById(R.id.ct_toolbar_baby);
        clearPhoneView = (ImageView) contentView.findViewById(R.id.iv_clear_input);
        clearCodeView = (ImageView) contentView.findViewById(R.id.iv_clear_code_input);
        getCodeView = (TextView) contentView.findViewById(R.id.tv_get_code);
        sureButton = (Button) contentView.findViewById(R.id.btn_sure);
        // Confirm starts disabled; only codeWatcher enables it, and only on code length, so the
        // phone is validated on click instead.
        sureButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
        sureButton.setEnabled(false);
        clearPhoneView.setVisibility(View.GONE);
        clearCodeView.setVisibility(View.GONE);
        bindListeners();
    }


    private void bindListeners() {
        phoneInput.addTextChangedListener(phoneWatcher);
        codeInput.addTextChangedListener(codeWatcher);
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same phone checks as submitLogin, so an empty or malformed number
                // neither requests a code nor starts the countdown.
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    ToastProvider.getManager().show(getBaseContext(), R.string.lg_login_phone);
                    return;
                } else if (!CommonUtils.isPhoneNumber(phoneInput.getText().toString())) {
                    ToastProvider.getManager().show(getBaseContext(), R.string.lg_error_phone);
                    return;
                }
                // The timer disables this label from its first tick until onFinish, which blocks
                // repeat code requests within 60 seconds.
                countDownTimer.start();
                getCodeView.setTextColor(getResources().getColor(R.color.color_999999));
                viewModel.sendCode(phoneInput.getText().toString());
            }
        });
        clearPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });

        clearCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.setText("");
            }
        });
        // A plain click listener with no throttling, so each tap runs submitLogin.
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });
        // The toolbar's back icon closes the activity without confirmation.
        toolbar.setLeftImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        codeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the Enter event continue to default handling after the
                // keyboard is hidden.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                }
                return false;
            }
        });
    }


    /**
     * Checks in order that the phone is present, the phone is valid, and the code is present; the
     * first failure shows its toast and stops. Only after all three pass are the fields copied
     * into submittedPhone and submittedCode, which the verifyState observer later forwards.
     */
    private void submitLogin() {
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            ToastProvider.getManager().show(getBaseContext(), R.string.lg_login_phone);
            return;
        } else if (!CommonUtils.isPhoneNumber(phoneInput.getText().toString())) {
            ToastProvider.getManager().show(getBaseContext(), R.string.lg_error_phone);
            return;
        } else if (TextUtils.isEmpty(codeInput.getText().toString())) {
            ToastProvider.getManager().show(getBaseContext(), R.string.lg_code_input);
            return;
        }
        hideKeyboard();
        submittedPhone = phoneInput.getText().toString();
        submittedCode = codeInput.getText().toString();
        viewModel.checkExistThenVerify(submittedPhone, submittedCode);
    }

    TextWatcher phoneWatcher = new SimpleTextWatcher() {
        private int length;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The phone field only drives the clear icon's visibility; it has no effect on
            // confirm.
            length = s.length();
            if (length > 0) {
                clearPhoneView.setVisibility(View.VISIBLE);
            } else {
                clearPhoneView.setVisibility(View.GONE);
            }
        }
    };

    TextWatcher codeWatcher = new SimpleTextWatcher() {
        private int length;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Four or more characters enable confirm and switch it to its active background, so
            // "123" keeps it disabled and "1234" enables it; any text shows the clear icon.
            length = s.length();
            if (length >= 4) {
                sureButton.setBackgroundResource(R.drawable.lg_login_sure_button);
                sureButton.setEnabled(true);
            } else {
                sureButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
                sureButton.setEnabled(false);
            }
            if (length > 0) {
                clearCodeView.setVisibility(View.VISIBLE);
            } else {
                clearCodeView.setVisibility(View.GONE);
            }
        }
    };

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The code field shares its window with the phone field, so this token hides the keyboard
        // whichever field has focus.
        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
    }

    /**
     * Counts down 60 seconds in one-second steps; onTick shows whole seconds left (30900 ms
     * displays as 30), and onFinish re-enables the label with the retry text and theme color.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (getCodeView != null) {
                    getCodeView.setEnabled(false);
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
    protected int getProgressLayoutId() {
        return R.layout.network_dialog_loading;
    }

    @Override
    protected Boolean useStatusLayout() {
        return false;
    }

    @Override
    protected void onResume() {
        // Checks against the last-active time stored by initData or onPause.
        SessionTimeoutManager.getInstance().checkTimeout();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Records when the screen was left so the next onResume can measure the time away.
        SessionTimeoutManager.getInstance().setLastActiveTime(System.currentTimeMillis());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks do not run after the activity is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
