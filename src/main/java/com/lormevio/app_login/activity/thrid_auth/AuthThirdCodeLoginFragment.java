/*
 * Drives a verification-code login step inside an activity that owns the AuthThirdLoginViewModel.
 * Tapping the get-code label starts a 60-second countdown and asks the view model to send a code.
 * Once at least four characters are typed, confirm is enabled; its clicks are throttled and gated
 * by submitEnabled before submit passes the code to the view model's login. The gate closes when a
 * login starts and reopens whenever the view model's loginSuccess or loadingDone live data emits,
 * so only one request runs at a time.
 */
package com.lormevio.app_login.activity.thrid_auth;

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
import com.lormevio.app_login.viewmodel.AuthThirdLoginViewModel;
import com.lormevio.lib_core.basic.BasicArchFragment;
import com.lormevio.lib_core.listener.SimpleTextWatcher;
import com.jakewharton.rxbinding2.view.RxView;
import com.ui.toast.ToastProvider;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class AuthThirdCodeLoginFragment extends BasicArchFragment<AuthThirdLoginViewModel>  {

    private TextView getCodeView;
    private EditText codeInput;
    private Button sureButton;
    private ImageView clearInputView;
    /**
     * Gate for the confirm button: false while a login request is pending, true otherwise; read on
     * each throttled click.
     */
    private boolean submitEnabled=true;
    @Override
    protected void initViewModel() {
        // Scoped to the hosting activity rather than this fragment, so the live data observed here
        // comes from the view model instance the activity gets from ViewModelProviders.
        viewModel = ViewModelProviders.of(getActivity()).get(AuthThirdLoginViewModel.class);
    }

    @Override
    public int getLayoutId3() {
        return R.layout.lg_fragment_code_login;
    }

    @Override
    public void initData() {
        ((AuthThirdLoginViewModel)viewModel).loginSuccess.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleState((Integer) o);
            }

            // State 1 means success: show the toast, then either finish when protocolAccepted is
            // set, or open the main screen in a fresh task (NEW_TASK with CLEAR_TASK drops the
            // existing back stack) and finish. Every other path, including any other state,
            // reopens the submit gate.
            public void handleState(@Nullable Integer state) {
                if(state==1){
                    ToastProvider.getManager().show(getActivity(),getString(R.string.lg_bind_and_login));
                    if (((AuthThirdLoginViewModel)viewModel).protocolAccepted) {
                        getActivity().finish();
                        return;
                    }else {
                        ARouter.getInstance().build("/math/MainActivity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                        getActivity().finish();
                    }


                }
                setSubmitEnabled(true);
            }
        });

        ((AuthThirdLoginViewModel)viewModel).loadingDone.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleState((Integer)o);
            }

            // Whatever value arrives, this only reopens the submit gate, which lets a request that
            // did not report success be retried.
            public void handleState(@Nullable Integer state) {
                setSubmitEnabled(true);
            }
        });

    }

    private void setSubmitEnabled(boolean enabled){
        submitEnabled=enabled;
    }

    @SuppressLint("CheckResult")
    @Override
    public void initView(View contentView) {
        submitEnabled=true;
        clearInputView = contentView.findViewById(R.id.iv_clear_input);
        getCodeView = contentView.findViewById(R.id.tv_get_code);
        codeInput =  contentView.findViewById(R.id.et_code);
        sureButton = contentView.findViewById(R.id.btn_sure);
        // Starts with the disabled look; codeWatcher switches the background and enabled state
        // once the input reaches four characters.
        sureButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
        codeInput.addTextChangedListener(codeWatcher);
        clearInputView.setVisibility(View.GONE);
        sureButton.setEnabled(false);
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer disables this label from its first tick until onFinish, so repeated
                // taps cannot request another code within the 60 seconds.
                countDownTimer.start();
                viewModel.sendVerifyCode();
                getCodeView.setTextColor(getResources().getColor(R.color.color_999999));
            }
        });
        clearInputView.setOnClickListener(new View.OnClickListener() {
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
                return false;
            }
        });
        // throttleFirst passes the first click and drops any others within the next two seconds;
        // beyond that, submitEnabled still blocks clicks until the view model reports back on the
        // pending login.
        RxView.clicks(sureButton).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
               if(submitEnabled)
               submit();
            }
        });
    }

    /**
     * Counts down 60 seconds in one-second steps; onTick shows whole seconds left, so 45300 ms
     * displays as 45. The null check and catch cover ticks that arrive after the view or fragment
     * is gone.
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


    /**
     * Closes the gate before validating; an empty code reopens it at once with a prompt, otherwise
     * it stays closed until an observer in initData reopens it.
     */
    private void submit() {
        hideKeyboard();
        setSubmitEnabled(false);
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            ToastProvider.getManager().show(getContext(), R.string.lg_code_input);
            setSubmitEnabled(true);
        }else {
            viewModel.login(codeInput.getText().toString());
        }
    }

    @Override
    public void onDetach() {
        // Stops further ticks so the timer does not keep updating this fragment's views after it
        // leaves the activity.
        countDownTimer.cancel();
        super.onDetach();
    }

    protected void hideKeyboard() {
        try {
            // getActivity() returns null once the fragment is detached; the catch absorbs that and
            // other failures so hiding the keyboard never aborts the caller.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    TextWatcher codeWatcher = new SimpleTextWatcher() {
        private int length;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            CharSequence text;
            // strip spaces from the entered code
            if (s.toString().contains(" ")) {
                String[] str = s.toString().split(" ");
                String str1 = "";
                for (int i = 0; i < str.length; i++) {
                    str1 += str[i];
                }
                text = str1;
                // Writing the stripped text back fires this watcher again with text that has no
                // spaces, so the nested call takes the else branch and stops; for "12 34", split
                // yields "12" and "34", and the field becomes "1234".
                codeInput.setText(str1);
                codeInput.setSelection(start);
            } else {
                text = s;
            }


            // Four or more characters enable confirm; any text at all shows the clear icon.
            length = text.length();
            if(length>=4){
                sureButton.setEnabled(true);
                sureButton.setBackgroundResource(R.drawable.lg_login_sure_button);
            }else {
                sureButton.setEnabled(false);
                sureButton.setBackgroundResource(R.drawable.lg_login_sure_button_pressed);
            }
            if (length > 0 ) {
                clearInputView.setVisibility(View.VISIBLE);
            } else {
                clearInputView.setVisibility(View.GONE);
            }
        }
    };
}
