/*
 * Handles login by SMS code on the activity-wide LoginViewModel. Tapping the get-code text starts
 * a 60-second countdown and asks the view model to send a code. The entered code is stripped of
 * spaces, enables submit from four characters and goes to loginByCode. canSubmit blocks repeat
 * submits until codeLoginState or verifyDone reports back, and a codeLoginState of 1 ends the
 * login flow.
 */
package com.lormevio.app_login.fragment;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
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
import com.lormevio.lib_core.listener.SimpleTextWatcher;
import com.jakewharton.rxbinding2.view.RxView;
import com.ui.toast.ToastProvider;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class CodeLoginFragment extends BasicArchFragment<LoginViewModel> {

  private EditText codeInput;
  private TextView getCodeView;
  private ImageView clearButton;
  private Button sureButton;
  /**
   * Cleared by submitCode and set again only by the view model's replies or by the empty-input
   * toast, so no second submit starts before a reply.
   */
  private boolean canSubmit = true;

  /**
   * 60秒倒计时
   */
  private CountDownTimer countDownTimer = new CountDownTimer(60000L, 1000L) {
    @Override
    public void onTick(long millisUntilFinished) {
      // getString and getResources throw when the fragment has no context; the try only logs
      // that.
      try {
        if (getCodeView != null) {
          getCodeView.setEnabled(false);
          getCodeView.setText(getString(R.string.code_replay, millisUntilFinished / 1000L));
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
  protected void initViewModel() {
    // Activity scope shares this view model with PwdLoginFragment, including its phone and
    // agreementChecked.
    viewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);
  }

  @Override
  public int getLayoutId3() {
    return R.layout.lg_fragment_code_login;
  }

  @Override
  public void initData() {
    viewModel.codeLoginState.observe(this, new Observer<Integer>() {
      @Override
      public void onChanged(@Nullable Integer state) {
        // State 1 is success. With agreementChecked set, the host activity only finishes;
        // otherwise MainActivity is opened as a new, cleared task before finishing.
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
    viewModel.verifyDone.observe(this, new Observer<Integer>() {
      @Override
      public void onChanged(@Nullable Integer done) {
        // The emitted value is ignored; any verifyDone event re-enables submit.
        setCanSubmit(true);
      }
    });
  }

  private void setCanSubmit(boolean b) {
    canSubmit = b;
  }

  @SuppressLint("CheckResult")
  @Override
  public void initView(View view) {
    // Reset here because the view can be rebuilt while this fragment object, and its flag, is
    // kept.
    canSubmit = true;
    clearButton = (ImageView) view.findViewById(R.id.iv_clear_input);
    getCodeView = (TextView) view.findViewById(R.id.tv_get_code);
    codeInput = (EditText) view.findViewById(R.id.et_code);
    sureButton = (Button) view.findViewById(R.id.btn_sure);
    // Starts in the disabled look; inputWatcher switches it once four characters are entered.
    sureButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
    codeInput.addTextChangedListener(inputWatcher);
    clearButton.setVisibility(View.GONE);
    sureButton.setEnabled(false);

    getCodeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The countdown starts before sending and whatever the result; onTick disables the view,
        // so it can't be tapped again until onFinish.
        countDownTimer.start();
        viewModel.sendCode();
        getCodeView.setTextColor(getResources().getColor(R.color.color_999999));
      }
    });
    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        codeInput.setText("");
      }
    });
    codeInput.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          hideKeyboard();
        }
        // Returning false lets the EditText still handle the key after the keyboard is hidden.
        return false;
      }
    });
    // throttleFirst passes only the first click in each two-second window; canSubmit then holds
    // off further submits until a reply.
    RxView.clicks(sureButton)
      .throttleFirst(2, TimeUnit.SECONDS)
      .subscribe(new Consumer<Object>() {
        @Override
        public void accept(Object o) throws Exception {
          if (canSubmit) {
            submitCode();
          }
        }
      });
  }


  private void submitCode() {
    hideKeyboard();
    setCanSubmit(false);
    // Empty input never reaches the view model and frees the button straight away.
    if (TextUtils.isEmpty(codeInput.getText().toString())) {
      ToastProvider.getManager().show(getContext(), R.string.lg_code_input);
      setCanSubmit(true);
    } else {
      viewModel.loginByCode(codeInput.getText().toString());

    }

  }



  @Override
  public void onDetach() {
    // LoginActivity swaps this same instance in and out with replace(), and its kept view shows
    // the countdown, so the timer stops only when the host goes away, not on a tab switch.
    if (!isRemoving()) {
      countDownTimer.cancel();
    }
    super.onDetach();
  }

  /**
   * Spaces are removed by writing the space-free text back, which runs this watcher again on text
   * that takes the else branch; e.g. '12 34' becomes '1234'.
   */
  TextWatcher inputWatcher = new SimpleTextWatcher() {
    private int length;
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
        codeInput.setText(sToUse);
        // Puts the cursor where the edit began, since the rewritten text is shorter by the removed
        // spaces.
        codeInput.setSelection(start);
      } else {
        sToUse = s;
      }

      length = sToUse.length();
      // Four or more characters enable submit: '123' stays disabled, '1234' enables.
      if(length>=4){
        sureButton.setEnabled(true);
        sureButton.setBackgroundResource(R.drawable.lg_login_sure_button);
      }else {
        sureButton.setEnabled(false);
        sureButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
      }
      // The clear button shows only while there is text to clear.
      if (length > 0) {
        clearButton.setVisibility(View.VISIBLE);
      } else {
        clearButton.setVisibility(View.GONE);
      }
    }

  };


  /**
   * 隐藏键盘
   */
  protected void hideKeyboard() {
    // getActivity() is null once detached; the try turns that into a logged trace.
    try {
      InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      im.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
    } catch (Exception e) {

      e.printStackTrace();
    }
  }
}
