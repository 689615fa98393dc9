/*
 * Login entry screen where the user enters a phone number and the screen routes on to a login or
 * registration screen. The view model reports whether the number already exists, and observers in
 * initData choose the next route. A canSubmit flag is shared by the click handler,
 * validateAndSubmit and both observers: it is cleared before a check starts and set again when a
 * result arrives. Intent extras read in initView decide the toolbar and skip-link visibility and
 * can prefill the number, so initView must run before bindListeners and before any clicks.
 */
package com.lormevio.app_login.activity;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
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
import com.jakewharton.rxbinding2.view.RxView;
import com.lormevio.app_login.R;
import com.lormevio.app_login.viewmodel.CheckUserInfoViewModel;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.utils.CommonUtils;
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.ui.utils.ToastUtil;
import com.ui.define.CustomToolbar;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * Registered with ARouter under this path, so navigating to that path opens this class.
 */
@Route(path = "/login/LoginActivity")
public class CheckUserInfoActivity extends BasicArchActivity<CheckUserInfoViewModel> {

    private EditText phoneEditText;
    private Button sureButton;
    private ImageView clearInputImage;
    private TextView skipText;
    private CustomToolbar toolbar;
    /**
     * The initializer is overwritten in initView from the IS_COME_FORM_MAIN extra, which defaults
     * to false when missing.
     */
    protected boolean isFromMain = true;
    protected boolean isLoginOut = false;
    private ImageView qqImage;
    private ImageView wechatImage;
    /**
     * Cleared while an existence check is pending so repeated taps cannot start a second check;
     * see validateAndSubmit and the observers in initData.
     */
    private boolean canSubmit=true;

    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(CheckUserInfoViewModel.class);
    }

    @Override
    public int getLayoutId2(Bundle savedInstanceState) {
        return R.layout.lg_user_info_reg_activity;
    }


    @Override
    public void initData() {
        ((CheckUserInfoViewModel) viewModel).getExistState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer r) {
                // A value of 1 routes to the login main screen and any other value routes to
                // security-code registration. Either way the typed number is passed on as "phone".
                if (r == 1) {
                    // When opened from main, the flag is passed on and this screen finishes, so
                    // back skips it. Otherwise this screen stays on the back stack.
                    if (isFromMain) {
                        ARouter.getInstance().build("/login/LoginMainActivity").withBoolean("IS_COME_FORM_MAIN", true)
                                .withString("phone", phoneEditText.getText().toString()).navigation();
                        finish();
                    }else {
                        ARouter.getInstance().build("/login/LoginMainActivity")
                                .withString("phone", phoneEditText.getText().toString()).navigation();
                    }
                } else {
                    ARouter.getInstance().build("/login/RegCheckSecurityCodeNormal").withString("phone", phoneEditText.getText().toString()).navigation();
                }
                // Re-enabled after navigating so the screen accepts taps again if the user comes
                // back to it.
                setCanSubmit(true);
            }
        });
        ((CheckUserInfoViewModel) viewModel).existDone.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                setCanSubmit(true);
            }
        });
    }



    @Override
    public void initView(View contentView) {
        // Reset here so a recreated view does not inherit a blocked state.
        canSubmit=true;
        StatusBarUtil.INSTANCE.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_write));
        phoneEditText = (EditText) contentView.findViewById(R.id.et_phone);
        sureButton = (Button) contentView.findViewById(R.id.btn_sure);
        clearInputImage = (ImageView) contentView.findViewById(R.id.iv_clear_input);
        skipText = (TextView) contentView.findViewById(R.id.tv_skip);
        toolbar = (CustomToolbar) contentView.findViewById(R.id.ct_toolbar_baby);
        // Starts disabled and uses the pressed drawable as the disabled look, matching the
        // watcher's state when the length is not 11.
        sureButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
        sureButton.setEnabled(false);
        clearInputImage.setVisibility(View.GONE);
        qqImage = (ImageView) contentView.findViewById(R.id.iv_qq);
        wechatImage = (ImageView) contentView.findViewById(R.id.iv_wechat);
        isFromMain = getIntent().getBooleanExtra("IS_COME_FORM_MAIN", false);
        isLoginOut = getIntent().getBooleanExtra("IS_LOGIN_OUT", false);
        toolbar.setLeftImageVisible(View.GONE);
        // From main, the back arrow shows and skip is INVISIBLE, so it keeps its layout space.
        // Otherwise the back arrow is hidden and skip is offered.
        if (isFromMain) {
            toolbar.setLeftImageVisible(View.VISIBLE);
            skipText.setVisibility(View.INVISIBLE);
        } else {
            toolbar.setLeftImageVisible(View.INVISIBLE);
            skipText.setVisibility(View.VISIBLE);
        }
        // Prefilled text is set before the watcher is attached at 144, so the watcher does not run
        // for it. The button is enabled whatever the length, and the clear icon stays GONE until
        // the next edit.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("phone"))) {
            phoneEditText.setText(getIntent().getStringExtra("phone"));
            phoneEditText.setSelection(getIntent().getStringExtra("phone").length());
            sureButton.setBackgroundResource(R.drawable.lg_login_sure_button);
            sureButton.setEnabled(true);
        }
        phoneEditText.addTextChangedListener(phoneTextWatcher);
        phoneEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both the key down and key up events match, so hideKeyboard can run twice per
                // press. Returning false leaves the event to the default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                }
                return false;
            }
        });
        bindListeners();

    }
    private void setCanSubmit(boolean isSubmit){
        canSubmit=isSubmit;
    }
    /**
     * The button is enabled only at exactly 11 characters. The number's format itself is checked
     * on submit by CommonUtils.
     */
    TextWatcher phoneTextWatcher = new TextWatcher() {

        // Only used inside onTextChanged to hold the current length.
        private int textLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: typing the 11th digit enables the button, and a 12th digit or a deletion to
            // 10 disables it again. Any non-empty text shows the clear icon.
            textLength = s.length();
            if (textLength == 11) {
                sureButton.setBackgroundResource(R.drawable.lg_login_sure_button);
                sureButton.setEnabled(true);
            } else {
                sureButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
                sureButton.setEnabled(false);
            }
            if (textLength > 0) {
                clearInputImage.setVisibility(View.VISIBLE);
            } else {
                clearInputImage.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The flag is cleared first so taps during the check are ignored. On a bad format it is
     * restored at once. On a valid number it stays cleared until an initData observer sets it
     * again.
     */
    private void validateAndSubmit(){
        setCanSubmit(false);
        hideKeyboard();
        if (!CommonUtils.isPhoneNumber(phoneEditText.getText().toString())) {
            ToastUtil.getInstance().show(getBaseContext(), R.string.lg_error_phone);
            setCanSubmit(true);
        } else {
            viewModel.checkUserExist(phoneEditText.getText().toString());
        }
    }

    /**
     * The Disposable returned by subscribe is not kept, which the annotation silences.
     */
    @SuppressLint("CheckResult")
    private void bindListeners() {
        toolbar.setLeftImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so back from the
                // main screen does not return here.
                ARouter.getInstance()
                        .build("/math/MainActivity")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .navigation();
                finish();
            }
        });
        clearInputImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing triggers the watcher, which hides this icon and disables the button.
                phoneEditText.setText("");
            }
        });
        // Ignore repeated taps on the sure button within two seconds
        RxView.clicks(sureButton)
                .throttleFirst(2L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // throttleFirst only drops taps within two seconds. This flag also blocks
                        // taps while a slow check is still pending.
                        if (canSubmit){
                            validateAndSubmit();
                        }
                    }
                });
    }

    /**
     * Any failure, such as a missing window token, is printed and swallowed so hiding the keyboard
     * never crashes the screen.
     */
    protected void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Layout resource handed to the base activity for its progress display.
     */
    @Override
    protected int getProgressLayoutId() {
        return R.layout.network_dialog_loading;
    }

    @Override
    protected Boolean useStatusLayout() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
