/*
 * Base LiveData observer that routes each Resource by status to overridable callbacks, with
 * onSuccess the only one a subclass must write. API errors show a toast by default, and TIMEOUT
 * shares onNetError with NETERROR. On token or login invalidation it logs the current user out and
 * calls onTimeout. It then either shows a relogin dialog or sends the app to the login screen in a
 * cleared task. That dialog and its lock live in AppInitializer, so all observers share them.
 */
package com.lormevio.lib_core.resource;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ActivityUtils;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.R;
import com.lormevio.lib_core.model.FeatureSwitches;
import com.ui.dialog.CustomDialog;
import com.ui.dialog.OnButtonClickListener;
import com.ui.toast.ToastProvider;

import java.lang.ref.WeakReference;

/**
 * 描述：请求结果观察者，子类可依据不同的结果重写不同的回调方法
 */
public abstract class ResultObserver<T> implements Observer<Resource<T>> {

    /**
     * Held weakly so that a pending observer does not keep its activity alive; the no-argument
     * constructor holds null, which leaves the top activity as the dialog host.
     */
    private WeakReference<Activity> activityRef;


    @Override
    public void onChanged(@Nullable Resource<T> resource) {
        dispatch(resource);
    }

    public ResultObserver() {
        this.activityRef = new WeakReference<>(null);
    }

    public ResultObserver(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * 根据请求结果的状态将其分发到对应的回调方法
     */
    public void dispatch(@Nullable Resource<T> resource) {
        Status status = resource.getStatus();
        if (status == Status.LOADING) {
            onLoading();
        } else if (status == Status.APIERROR) {
            onApiError(resource.getMessage());
        } else if (status == Status.NETERROR) {
            onNetError(resource.getMessage());
        } else if (status == Status.TIMEOUT) {
            onNetError(resource.getMessage());
        } else if (status == Status.SUCCESS) {
            onSuccess(resource.getData());
        } else if (status == Status.DATAINVALID) {
            onDataInvalid();
        } else if (status == Status.TOKENINVALID) {
            // Failures in the two invalidation handlers are only printed, so dispatch does not
            // throw for these statuses.
            try {
                handleTokenInvalid();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (status == Status.LOGININVALID) {
            try {
                handleLoginInvalid();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * tokenInvalid调用
     */
    private void handleTokenInvalid() {
        AppInitializer.getInstance().getComponent().environment().currentUserType().logout();
        onTimeout();

        // The shared lock covers both the check for a showing dialog and setDialog, so two
        // observers reacting to one expired token cannot both open a dialog. Each early return
        // unlocks it, and the RuntimeException catch unlocks before rethrowing.
        AppInitializer.getInstance().getLock().lock();
        try {
        Activity latest = this.activityRef.get();
        Activity topActivity = ActivityUtils.getTopActivity();

        // Gives up only when both activities are gone or finishing; if either one is alive, the
        // dialog still has a host.
        if (latest == null || latest.isFinishing()) {
            if (topActivity == null || topActivity.isFinishing()) {
                AppInitializer.getInstance().getLock().unlock();
                return;
            }
        }

        CustomDialog dialog = AppInitializer.getInstance().getDialog();
        if (dialog != null && dialog.isShowing()) {
            AppInitializer.getInstance().getLock().unlock();
            return;
        }


        // The button finishes this observer's activity, closes the shared dialog and opens the
        // login route in a new, cleared task with IS_LOGIN_OUT false.
        OnButtonClickListener listener = ((host, index) -> {
            Activity latest1 = activityRef.get();
            if (latest1 != null && !latest1.isFinishing()) {
                latest1.finish();
            }
            CustomDialog customDialog = AppInitializer.getInstance().getDialog();
            if (customDialog != null && customDialog.isShowing()) {
                customDialog.dismiss();
            }
            ARouter.getInstance().build("/login/LoginActivity")
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .withBoolean("IS_LOGIN_OUT", false)
                    .navigation();
        });

        // When the feature switch is on or the top screen is the check-user-info activity, no
        // dialog is shown and any showing one is closed; logout and onTimeout have already run.
        if (FeatureSwitches.Switch.enabled || (topActivity != null &&
                topActivity.getComponentName().getClassName().equals("com.lormevio.app_login.activity.CheckUserInfoActivity"))
        ) {
            CustomDialog customDialog = AppInitializer.getInstance().getDialog();
            if (customDialog != null && customDialog.isShowing()) {
                customDialog.dismiss();
            }
            AppInitializer.getInstance().getLock().unlock();
            return;
        }

        // Built on topActivity when it is alive, else on the observer's activity, and not
        // cancelable, so only the confirm button closes it.
        CustomDialog customDialog = new CustomDialog.Builder(
                (topActivity != null && !topActivity.isFinishing()) ? topActivity : latest)
                .setCancelable(false)
                .setCustomLayout(R.layout.normal_login_dialog)
                .setAnimationsEnabled(true)
                .setFullWidth()
                .setText(R.id.tv_title, AppInitializer.getInstance().getApplication().getString(R.string.dialog_relogin_title))
                .addResourceId(R.id.tv_right_confirm)
                .setListener(listener)
                .create();

        // The dialog is stored after showing so that the next token-invalid result finds it
        // showing and returns early.
        customDialog.show();
        AppInitializer.getInstance().setDialog(customDialog);
        AppInitializer.getInstance().getLock().unlock();
        } catch (RuntimeException e) {
            AppInitializer.getInstance().getLock().unlock();
            throw e;
        }
    }

    /**
     * loginInvalid调用
     */
    private void handleLoginInvalid() {
        // Unlike the token case there is no dialog: after logout and onTimeout it goes straight to
        // the login route with IS_LOGIN_OUT true.
        AppInitializer.getInstance().getComponent().environment().currentUserType().logout();

        onTimeout();
        ARouter.getInstance().build("/login/LoginActivity")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .withBoolean("IS_LOGIN_OUT", true)
                .navigation();
    }

    /**
     * 数据无效回调
     */
    public void onDataInvalid() {

    }

    /**
     * 请求成功回调
     */
    public abstract void onSuccess(@Nullable T data);

    /**
     * loading回调
     */
    public void onLoading() {

    }

    /**
     * IO错误回调
     */
    public void onNetError(String message) {

    }

    /**
     * RESP错误回调
     */
    public void onApiError(String message) {
        // By default the message is toasted on the application context; a subclass can override
        // this to show errors another way.
        ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), message);
    }

    /**
     * token或登录失效时回调
     */
    public void onTimeout() {

    }
}
