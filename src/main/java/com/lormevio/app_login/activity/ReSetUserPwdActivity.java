/*
 * Lets the user set a new password for the phone passed in the intent, then returns to the login
 * screen. phone and code arrive as intent extras in initData and are sent unchanged, with the
 * typed password, through resetPassword in submit. As the user types, the text watcher strips
 * spaces, colours the two rule tips and makes the confirm button active only when the text is 6 to
 * 20 characters long and passes CommonUtils.isStrongPassword. The resetState observer handles the
 * result: a value of 1 shows a toast, opens the login path with the phone and closes this screen.
 */
package com.lormevio.app_login.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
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
import com.lormevio.app_login.viewmodel.RetSetPwdViewModel;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.listener.SimpleTextWatcher;
import com.lormevio.lib_core.utils.CommonUtils;
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.ui.define.CustomToolbar;
import com.ui.toast.ToastProvider;

@Route(path = "/login/ReSetUserPwdActivity")
public class ReSetUserPwdActivity extends BasicArchActivity<RetSetPwdViewModel> {


    private EditText passwordInput;
    private Button confirmButton;
    private ImageView showPwdToggle;
    private ImageView clearButton;
    private TextView tipOne;
    private TextView tipTwo;
    private boolean pwdVisible;

    private CustomToolbar toolbar;

    private String phone;
    private String code;

    private TextView titleText;

    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(RetSetPwdViewModel.class);
    }

    @Override
    public int getLayoutId2(@Nullable Bundle savedInstanceState) {
        return R.layout.lg_set_pwd_activity;
    }

    @Override
    public void initData() {
        // Both extras are null when absent; they are not checked here and go straight into
        // resetPassword.
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");

        ((RetSetPwdViewModel) viewModel).resetState.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                // Each emitted value is cast to Integer and handed to handleResult.
                handleResult((Integer) o);
            }

            public void handleResult(@Nullable Integer retCode) {
                // Only 1 counts as success; any other code leaves the screen unchanged with no
                // message.
                if (retCode == 1) {
                    ToastProvider.getManager().showToast(getBaseContext(), R.string.lg_reset_pwd_success);

                    // On success the phone is passed on to the password login screen and this screen closes.
                    ARouter.getInstance().build("/login/LoginMainActivity")
                            .withString("phone", phone)
                            .navigation();

                    // Finishing after navigating takes this form off the back stack, so pressing
                    // back on the login screen does not return here.
                    finish();
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    public void initView(View rootView) {
        StatusBarUtil.INSTANCE.setStatusBarColor(this,ContextCompat.getColor(this, R.color.color_write));
        passwordInput = (EditText) rootView.findViewById(R.id.et_pwd);
        confirmButton = (Button) rootView.findViewById(R.id.btn_sure);
        showPwdToggle = (ImageView) rootView.findViewById(R.id.iv_show_pwd);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_clear_input);
        tipOne = (TextView) rootView.findViewById(R.id.tv_tip_one);
        tipTwo = (TextView) rootView.findViewById(R.id.tv_tip_two);
        toolbar = rootView.findViewById(R.id.ct_toolbar_baby);
        titleText = (TextView) rootView.findViewById(R.id.tv_set_pwd);
        // Initial state: no clear icon, the confirm button in its inactive look and not clickable,
        // and masked text with the closed-eye icon, matching pwdVisible being false.
        clearButton.setVisibility(View.GONE);
        titleText.setText(R.string.lg_reset_pwd);
        confirmButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
        confirmButton.setClickable(false);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showPwdToggle.setImageResource(R.mipmap.close_eye);

        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {

                    hideKeyboard();
                }
                // Returning false leaves the key event to the EditText's normal handling.
                return false;
            }
        });

        setListeners();
    }

    private void submit() {
        hideKeyboard();
        String s = passwordInput.getText().toString();
        // The checks run in order and stop at the first failure, each showing its own toast; only
        // input that passes all three is sent.
        if (TextUtils.isEmpty(s)) {
            ToastProvider.getManager().showToast(getBaseContext(), R.string.lg_input_pwd);

        } else if (s.length() < 6 || s.length() > 20) {
            // The length bounds are inclusive: "abc12" (5 characters) fails here, while a 6- or
            // 20-character entry goes on to the strength check.
            ToastProvider.getManager().showToast(getBaseContext(), R.string.lg_pwd_type_error);
        } else if (!CommonUtils.isStrongPassword(s)) {
            ToastProvider.getManager().showToast(getBaseContext(), R.string.lg_pwd_type_error);
        } else {

            // code is the one received from the intent, not anything typed on this screen.
            viewModel.resetPassword(phone, s, code);
        }
    }

    /**
     * 密码输入框的文字监听
     */
    TextWatcher textWatcher = new SimpleTextWatcher() {

        private int length;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String string = s.toString();
            CharSequence text = s;
            // Spaces are removed rather than refused: "ab c" splits into "ab" and "c" and joins
            // back as "abc"; a leading space gives an empty first piece, so " ab" becomes "ab".
            if (string.contains(" ")) {

                String[] str = string.split(" ");
                String strl = "";
                for (int i = 0; i < str.length; i++) {
                    strl += str[i];
                }
                text = strl;
                // setText fires this watcher again with the stripped text, and that nested call
                // performs all the updates below; the outer call then repeats them with the same
                // text, so the end state does not change.
                passwordInput.setText(strl);
                // 设置新的光标所在位置
                passwordInput.setSelection(start);

            }
            // Measured on the stripped text, so spaces never count toward the 6 to 20 limit.
            length = text.length();
            if (length > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }

            // Example: 5 characters grey the first tip, 6 through 20 give it the theme colour, and
            // 21 grey it again.
            if (length >= 6 && length <= 20) {
                tipOne.setTextColor(getResources().getColor(R.color.main_theme_color));
            } else {
                tipOne.setTextColor(getResources().getColor(R.color.color_CCCCCC));
            }
            // The second tip follows CommonUtils.isStrongPassword alone, whatever the length.
            if (CommonUtils.isStrongPassword(text.toString())) {
                tipTwo.setTextColor(getResources().getColor(R.color.main_theme_color));
            } else {
                tipTwo.setTextColor(getResources().getColor(R.color.color_CCCCCC));
            }

            //密码长度为6到20位且类型符合要求时，确定按钮背景才发生变化
            if ((length >= 6 && length <= 20) && CommonUtils.isStrongPassword(text.toString())) {
                confirmButton.setBackgroundResource(R.drawable.lg_login_sure_button);
                confirmButton.setClickable(true);
            } else {
                confirmButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
                // Any failed rule returns the button to its inactive look and makes it unclickable
                // again.
                confirmButton.setClickable(false);

            }

        }
    };

    private void setListeners() {
        // Attached only after initView has set the initial state, so that state does not come from
        // this watcher.
        passwordInput.addTextChangedListener(textWatcher);
        showPwdToggle.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // pwdVisible starts false, matching initView; the masked type is the one set there.
                pwdVisible = !pwdVisible;
                // pwdVisible now holds the state being switched to: true shows the text with the
                // open-eye icon, and false masks it again with the closed eye.
                if (pwdVisible) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPwdToggle.setImageResource(R.mipmap.open_eye);
                    passwordInput.setSelection(passwordInput.getText().toString().length());//将光标移至文字末尾

                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPwdToggle.setImageResource(R.mipmap.close_eye);
                    passwordInput.setSelection(passwordInput.getText().toString().length());//将光标移至文字末尾
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Clearing fires the watcher with empty text, which hides this icon and disables
                // the confirm button.
                passwordInput.setText("");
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

        // setOnClickListener makes the button clickable again, overriding initView's
        // setClickable(false) until the watcher first runs, so submit repeats the empty, length
        // and strength checks.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                submit();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 隐藏手机键盘
     */
    protected void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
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
