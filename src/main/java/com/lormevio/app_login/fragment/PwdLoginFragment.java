/*
 * Handles login by password on the activity-wide LoginViewModel. Input is capped at 20 characters,
 * stripped of spaces and enables submit from six characters. A throttled tap sends it to
 * loginByPassword, and canSubmit blocks repeats until loginState or loginDone reports back; a
 * loginState of 1 ends the login flow. An eye button toggles between hidden and visible password,
 * and the forgot link opens ForgetPwdActivity with the view model's phone.
 */
package com.lormevio.app_login.fragment;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.InputFilter;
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

import com.alibaba.android.arouter.launcher.ARouter;
import com.lormevio.app_login.R;
import com.lormevio.app_login.viewmodel.LoginViewModel;
import com.lormevio.lib_core.basic.BasicArchFragment;
import com.jakewharton.rxbinding2.view.RxView;
import com.ui.toast.ToastProvider;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class PwdLoginFragment extends BasicArchFragment<LoginViewModel> {

  private ImageView clearButton;
  private ImageView seeButton;
  private EditText passwordInput;
  private TextView forgetPwdView;
  private Button sureButton;
  /**
   * Starts false to match the hidden input type and closed-eye icon set in initView.
   */
  private boolean passwordVisible;
  /**
   * Cleared by submitPassword and set again by the view model's replies or by the empty-input
   * toast.
   */
  private boolean canSubmit = true;

  @Override
  protected void initViewModel() {
    // Shared with CodeLoginFragment through activity scope.
    viewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);
  }

  @Override
  public int getLayoutId3() {
    return R.layout.lg_fragment_pwd_login;
  }

  private void setCanSubmit(boolean b) {
    canSubmit = b;
  }

  @Override
  protected void initData() {
    viewModel.loginState.observe(this, new Observer<Integer>() {
      @Override
      public void onChanged(@Nullable Integer state) {
        // State 1 is success. With agreementChecked set, the activity only finishes; otherwise
        // MainActivity is started as a new, cleared task and the activity finishes.
        if (state == 1) {
          if (viewModel.agreementChecked) {
            getActivity().finish();
            return;
          } else {
            ARouter.getInstance().build("/math/MainActivity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
            getActivity().finish();
          }
        }
        // Reached by every state other than the early return, so a failed login frees the button
        // again.
        setCanSubmit(true);
      }
    });
    viewModel.loginDone.observe(this, new Observer<Integer>() {
      @Override
      public void onChanged(@Nullable Integer done) {
          // The value is ignored; any loginDone event frees the button.
          setCanSubmit(true);
      }
    });
  }

  @SuppressLint({"CheckResult", "ClickableViewAccessibility"})
  @Override
  protected void initView(View view) {
    // Reset because the view can be rebuilt while the fragment object is kept.
    canSubmit = true;
    passwordInput = (EditText) view.findViewById(R.id.et_value);
    clearButton = (ImageView) view.findViewById(R.id.iv_clear_input);
    forgetPwdView = (TextView) view.findViewById(R.id.tv_forget);
    sureButton = (Button) view.findViewById(R.id.btn_sure);
    seeButton = (ImageView) view.findViewById(R.id.iv_see);
    // Starts hidden, which passwordVisible being false has to match.
    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    seeButton.setImageResource(R.mipmap.close_eye);
    passwordInput.addTextChangedListener(inputWatcher);
    clearButton.setVisibility(View.GONE);
    sureButton.setEnabled(false);
    sureButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
    passwordInput.setEnabled(true);
    // Caps input at 20 characters; longer pastes are cut.
    passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        passwordInput.setText("");
      }
    });
    forgetPwdView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passes the phone held by the shared view model to the reset screen under the key phone.
        ARouter.getInstance().build("/login/ForgetPwdActivity").withString("phone",viewModel.getPhone()).navigation();
      }
    });


    seeButton.setOnClickListener(new View.OnClickListener() {
      @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
      @Override
      public void onClick(View v) {
        // Both branches put the cursor back at the end of the text after changing the input type.
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
          //显示密码
          passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
          seeButton.setImageResource(R.mipmap.open_eye);
          passwordInput.setSelection(passwordInput.getText().toString().length());
        } else {
          //隐藏密码
          passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
          seeButton.setImageResource(R.mipmap.close_eye);
          passwordInput.setSelection(passwordInput.getText().toString().length());
        }
      }
    });

    passwordInput.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          hideKeyboard();
        }
        // Returning false still lets the field handle the key.
        return false;
      }
    });
    // Only the first tap in each two seconds gets through; canSubmit guards the rest until a
    // reply.
    RxView.clicks(sureButton)
      .throttleFirst(2, TimeUnit.SECONDS)
      .subscribe(new Consumer<Object>() {
        @Override
        public void accept(Object o) throws Exception {
          if (canSubmit) {
            submitPassword();
          }
        }
      });
  }

  private void submitPassword() {
    // Blocks further submits before anything else. Empty input frees the button at once; otherwise
    // the view model's reply does.
    setCanSubmit(false);
    hideKeyboard();
    if (TextUtils.isEmpty(passwordInput.getText().toString())) {
      ToastProvider.getManager().show(getContext(),R.string.lg_input_login_pwd);
      setCanSubmit(true);
    }else{
      viewModel.loginByPassword(passwordInput.getText().toString());
    }
  }

  TextWatcher inputWatcher = new TextWatcher() {
    private int length;
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      CharSequence sToUse;
      // 去掉输入中的空格
      if (s.toString().contains(" ")) {
        String[] str = s.toString().split(" ");
        String str2 = "";
        for (int i = 0; i < str.length; i++) {
          str2 += str[i];
        }
        sToUse = str2;
        passwordInput.setText(sToUse);
        passwordInput.setSelection(start);
      } else {
        sToUse = s;
      }
      // The length drives both buttons: clear shows above 0, and submit enables from 6, so 5
      // characters stay disabled and 6 enable.
      length = sToUse.length();
      if (length > 0) {
        clearButton.setVisibility(View.VISIBLE);
      } else {
        clearButton.setVisibility(View.GONE);
      }

      if(length>=6){
        sureButton.setEnabled(true);
        sureButton.setBackgroundResource(R.drawable.lg_login_sure_button);
      }else {
        sureButton.setEnabled(false);
        sureButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
      }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  };

  /**
   * 隐藏键盘
   */
  protected void hideKeyboard() {
    // Has no try around it, so it needs an attached activity when called.
    InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    im.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
  }

}
