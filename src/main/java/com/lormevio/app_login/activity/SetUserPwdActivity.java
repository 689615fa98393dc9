/*
 * Password-entry step of sign-up. initData copies the registration values from the launching
 * intent, and initView sets up a masked password field with confirm disabled. A text watcher
 * strips spaces, recolours the two rule tips, and enables confirm only while the password meets
 * both rules. submit checks the same rules again and forwards the password with the carried
 * values, either to class selection or to SelectRoleActivity depending on IS_DUIA_LOGIN. Like the
 * role page, it stamps and checks SessionTimeoutManager on pause and resume.
 */
package com.lormevio.app_login.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * @description: 设置密码页面
 */
@Route(path = "/login/SetUserPwdActivity")
public class SetUserPwdActivity extends BasicArchActivity<RetSetPwdViewModel> {
    private ImageView clearIcon;
    private EditText pwdInput;
    private ImageView showPwdIcon;
    private Button sureButton;
    private CustomToolbar toolbar;
    /**
     * False while the characters are masked; the eye icon toggles it.
     */
    private boolean pwdVisible;
    private String phone;
    private String code;
    private int thirdType;
    private String imageUrl;
    private String nickName;
    private String thirdUserId;
    private boolean isDuiaLogin;
    private TextView lengthTip;
    /**
     * The length-rule tip and the strength-rule tip turn theme-coloured while the current text
     * passes their rule.
     */
    private TextView typeTip;

    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(RetSetPwdViewModel.class);
    }

    @Override
    public int getLayoutId2(Bundle savedInstanceState) {
        return R.layout.lg_set_pwd_activity;
    }

    @Override
    public void initData() {
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        // Defaults to -1 when absent and is passed on unchanged by either route in submit.
        thirdType = getIntent().getIntExtra("thirdType", -1);
        imageUrl = getIntent().getStringExtra("imageUrl");
        nickName = getIntent().getStringExtra("nickName");
        thirdUserId = getIntent().getStringExtra("thirdUserId");
        isDuiaLogin = getIntent().getBooleanExtra("IS_DUIA_LOGIN", false);
    }

    @Override
    @RequiresApi(api = 3)
    public void initView(View view) {
        StatusBarUtil.INSTANCE.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_write));
        SessionTimeoutManager.getInstance().setLastActiveTime(System.currentTimeMillis());
        //密码
        pwdInput = (EditText) view.findViewById(R.id.et_pwd);
        //完成
        sureButton = (Button) view.findViewById(R.id.btn_sure);
        //密码显隐
        showPwdIcon = (ImageView) view.findViewById(R.id.iv_show_pwd);
        showPwdIcon.setImageResource(R.mipmap.open_eye);
        //输入框清空
        clearIcon = (ImageView) view.findViewById(R.id.iv_clear_input);

        /**密码提示两条*/
        lengthTip = (TextView) view.findViewById(R.id.tv_tip_one);
        typeTip = (TextView) view.findViewById(R.id.tv_tip_two);
        toolbar = (CustomToolbar) view.findViewById(R.id.ct_toolbar_baby);
        clearIcon = (ImageView) findViewById(R.id.iv_clear_input);
        clearIcon.setVisibility(View.GONE);

        // Starts masked, which matches pwdVisible being false, and the closed-eye icon is set
        // right after.
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showPwdIcon.setImageResource(R.mipmap.close_eye);
        // Enter only hides the keyboard; returning false leaves the key event unconsumed, so the
        // field still gets its normal handling.
        pwdInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                }
                return false;
            }
        });
        // Confirm starts in the inactive style and unclickable; only the text watcher turns it on.
        sureButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
        sureButton.setClickable(false);

        bindListeners();
    }

    private void submit() {
        hideKeyboard();

        // The rules are checked again here even though the watcher gates the button. Each failure
        // shows a toast: empty, length outside 6 to 20 inclusive, or not accepted by
        // CommonUtils.isStrongPassword.
        String passWord = pwdInput.getText().toString();
        if (TextUtils.isEmpty(passWord)) {
            ToastProvider.getManager().show(getBaseContext(), R.string.lg_input_pwd);
            return;
        }

        if (passWord.length() < 6 || passWord.length() > 20) {
            ToastProvider.getManager().show(getBaseContext(), R.string.lg_pwd_type_error);
            return;
        }

        if (!CommonUtils.isStrongPassword(passWord)) {
            ToastProvider.getManager().show(getBaseContext(), R.string.lg_pwd_type_error);
            return;
        }

        //下一步
        if (isDuiaLogin) {
            // With IS_DUIA_LOGIN set, the user goes straight to class selection with identity "1"
            // and passwordType "1". Otherwise the values go to SelectRoleActivity, which reads
            // phone, code, PWD, thirdType and SEX under these same keys; SEX is copied from this
            // screen's own intent.
            ARouter.getInstance()
                    .build("/login/ClassSelectActivity")
                    .withString("phone", phone)
                    .withString("code", code)
                    .withString("PWD", pwdInput.getText().toString())
                    .withInt("thirdType", thirdType)
                    .withString("imageUrl", imageUrl)
                    .withString("nickName", nickName)
                    .withBoolean("IS_DUIA_LOGIN", true)
                    .withString("identity", String.valueOf(1))
                    .withString("passwordType", "1")
                    .withString("thirdUserId", thirdUserId)
                    .navigation();
        } else {
            //到选择身份页面
            ARouter.getInstance()
                    .build("/login/SelectRoleActivity")
                    .withString("phone", phone)
                    .withString("code", code)
                    .withInt("thirdType", thirdType)
                    .withString("imageUrl", imageUrl)
                    .withString("nickName", nickName)
                    .withBoolean("IS_DUIA_LOGIN", false)
                    .withString("thirdUserId", thirdUserId)
                    .withString("SEX", getIntent().getStringExtra("SEX"))
                    .withString("PWD", pwdInput.getText().toString())
                    .navigation();
        }
    }


    private void bindListeners() {
        pwdInput.addTextChangedListener(textWatcher);
        showPwdIcon.setOnClickListener(new OnClickListener() {
            @Override
            @RequiresApi(api = 3)
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Both branches put the cursor at the end of the text after swapping the input
                // type; for an 8-character password that is position 8.
                pwdVisible = !pwdVisible;
                if (pwdVisible) {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPwdIcon.setImageResource(R.mipmap.open_eye);
                    pwdInput.setSelection(pwdInput.getText().toString().length());
                } else {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPwdIcon.setImageResource(R.mipmap.close_eye);
                    pwdInput.setSelection(pwdInput.getText().toString().length());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Clearing fires the text watcher, which hides this icon again and disables
                // confirm.
                pwdInput.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });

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
                submit();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Length of the text after space removal, as last seen by the watcher.
     */
    private int textLength;
    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Spaces are removed by splitting on " " and joining the pieces, so "ab c d" becomes
            // "abcd". setText fires this watcher again with the space-free text, and the cursor
            // returns to start, where the edit began.
            CharSequence text = s;
            if (s.toString().contains(" ")) {
                String[] str = s.toString().split(" ");
                String str1 = "";
                for (int i = 0; i < str.length; i++) {
                    str1 += str[i];
                }
                pwdInput.setText(str1);
                pwdInput.setSelection(start);
                text = str1;
            }
            // From here on the checks use the cleaned text, so a pasted "abc def" is judged as the
            // 6-character "abcdef".
            textLength = text.length();
            if (textLength > 0) {
                clearIcon.setVisibility(View.VISIBLE);
            } else {
                clearIcon.setVisibility(View.GONE);
            }
            // This uses the same 6 to 20 inclusive range as submit: 5 characters is grey, 6 and 20
            // are theme-coloured, and 21 is grey.
            if (textLength >= 6 && textLength <= 20) {
                lengthTip.setTextColor(getResources().getColor(R.color.main_theme_color));
            } else {
                lengthTip.setTextColor(getResources().getColor(R.color.color_CCCCCC));
            }
            if (CommonUtils.isStrongPassword(text.toString())) {
                typeTip.setTextColor(getResources().getColor(R.color.main_theme_color));
            } else {
                typeTip.setTextColor(getResources().getColor(R.color.color_CCCCCC));
            }
            // Confirm is clickable only when both tips pass; any edit that breaks either rule
            // disables it again.
            if ((textLength >= 6 && textLength <= 20) && (CommonUtils.isStrongPassword(text.toString()))) {
                sureButton.setBackgroundResource(R.drawable.lg_login_sure_button);
                sureButton.setClickable(true);
            } else {
                sureButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
                sureButton.setClickable(false);
            }
        }
    };


    /**
     * Hides the soft keyboard using the password field's window token; it is called on Enter and
     * at the start of submit.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pwdInput.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        // The timeout check runs before super.onResume and also refreshes the shared stamp.
        SessionTimeoutManager.getInstance().checkTimeout();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stamps the time the user left this screen, for the next onResume check.
        SessionTimeoutManager.getInstance().setLastActiveTime(System.currentTimeMillis());
        super.onPause();
    }
}
