/*
 * Startup screen that gates entry to the app. It asks for storage and phone-state permissions and
 * closes on denial; on grant it picks the online-config environment from the build type, fetches
 * online parameters and starts the view model. Navigation waits until both the view model's timer
 * and boot-result streams have emitted, then sends the user to login, class selection or the main
 * screen. Back presses are ignored, and a copy that is not the task root closes itself.
 */
package com.lormevio.math.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ToastUtils;
import com.evdanix.onlineconfig.core.OnlineEnvironment;
import com.evdanix.onlineconfig.manager.OnlineParamManager;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.n.schedulers.SchedulersTransformerProvider;
import com.lormevio.math.BuildConfig;
import com.lormevio.math.R;
import com.lormevio.math.viewmodel.SplashViewModel;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.Observable;

/**
 * 开机页
 * 流程:
 * 1. 申请权限
 * 2. 初始化在线配置
 * 3. 跳转
 */
public final class SplashActivity extends BasicArchActivity<SplashViewModel> {

  @Override
  public int getLayoutId2(Bundle savedInstanceState) {
    return R.layout.activity_splash;
  }

  @Override protected Boolean useStatusLayout() {
    return true;
  }

  @Override public void initView(View root) {
    getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
  }

  @Override
  protected void initViewModel() {
    viewModel = ViewModelProviders.of(SplashActivity.this).get(SplashViewModel.class);
    // 关闭Log
    UMConfigure.setLogEnabled(false);
    UMConfigure.setEncryptEnabled(true);
    MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    // Umeng sessions are given a continuation time of 1000 milliseconds.
    MobclickAgent.setSessionContinueMillis(1000l);
  }

  @Override
  protected void initData() {
    // combineLatest emits only after both streams have produced a value, and again on each later
    // emission of either; the boot flag is passed along, but navigateNext ignores it, so true and
    // false both navigate.
    addDisposable(Observable.combineLatest(viewModel.getTimerTick(), viewModel.getBootResult(),
        (tick, booted) -> booted)
        .compose(bindToLifecycle())
        .compose(SchedulersTransformerProvider.create())
        .subscribe((@NonNull Boolean aBoolean) -> {
          navigateNext();
        }));
    // 请求必要权限,再执行初始化
    requestPermissions();
  }

  // 申请运行时权限
  @SuppressLint("CheckResult")
  private void requestPermissions() {
    RxPermissions rxPermissions =
        new RxPermissions(this);
    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        .subscribe((@NonNull Boolean granted) -> {
          // If any requested permission is refused the result is false, a toast asks for the
          // permissions and the splash closes without initializing.
          if (!granted) {
            ToastUtils.showShort("请开启必要权限");
            finish();
          } else {
            onPermissionGranted();
          }
        });
  }

  private void onPermissionGranted() {
    // Online config is set up before viewModel.start runs.
    initOnlineConfig(AppInitializer.getInstance().getApplication());
    viewModel.start();
  }

  private void initOnlineConfig(Application application) {
    // The build type picks the environment: debug gives 1, prerelease 2 and any other type 3, and
    // the parameter fetch follows in every case.
    if ("debug".equals(BuildConfig.BUILD_TYPE)) {
      OnlineEnvironment.setEnvironment(1);
    } else if ("prerelease".equals(BuildConfig.BUILD_TYPE)) {
      OnlineEnvironment.setEnvironment(2);
    } else {
      OnlineEnvironment.setEnvironment(3);
    }
    OnlineParamManager.getInstance().fetchParams(application);
  }

  // 开机页屏蔽返回键
  @Override
  public void onBackPressed() {
  }

  /**
   * 业务跳转：未登录去登录页，未选择班级去选班页，否则进入主页
   */
  private void navigateNext() {
    // Checks run in order: a user without a valid type goes to login, otherwise one without saved
    // config goes to class selection, otherwise to the main screen; every branch finishes the
    // splash.
    if (!viewModel.hasValidUserType()) {
      ARouter.getInstance().build("/login/LoginActivity").navigation();
      finish();
      return;
    }

    if (!viewModel.hasSavedConfig()) {
      ARouter.getInstance().build("/login/ClassSelectActivity").navigation();
      finish();
      return;
    }
    startActivity(new Intent(this, MathMainActivity.class));
    finish();
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // super.onCreate still runs first, and then an instance that is not its task's first activity
    // closes right away.
    if (!isTaskRoot()) {
      finish();
    }
  }
}
