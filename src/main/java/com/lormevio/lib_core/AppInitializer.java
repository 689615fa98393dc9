/*
 * Runs application startup from a single lazily created object that other code reaches through
 * getInstance. init stores the Application, registers ARouter's route tables, creates an
 * AppExecutors, and in the main process builds the Dagger graph, reads the distribution channel,
 * configures push notices and queues most SDK setups on the executor's IO tasks. The queued tasks
 * read shared fields such as application and channel when they run, so those fields are set
 * synchronously before queuing. The activity callbacks turn a feature switch into a logout
 * redirect and report page timing to Umeng.
 */
package com.lormevio.lib_core;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import cc.com.ixdetix.duiaauthlogin.AuthConfig;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app_exercises;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app_login;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app_mine;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.android.executor.AppExecutors;
import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.Utils;
import com.evdanix.logupload.LogUploader;
import com.evdanix.notice.utils.JpushMessageManager;
import com.lormevio.lib_core.di.AppModule;
import com.lormevio.lib_core.di.LegacyModule;
import com.lormevio.lib_core.di.NetworkModule;
import com.lormevio.lib_core.di.PreferenceModule;
import com.lormevio.lib_core.env.HostEnv;
import com.lormevio.lib_core.model.FeatureSwitches;
import com.lormevio.lib_core.model.PushManager;
import com.lormevio.lib_core.utils.FrescoConfig;
import com.lormevio.lib_core.utils.NotificationUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.meituan.android.walle.WalleChannelReader;
import com.networkbench.agent.impl.NBSAppAgent;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.sdk.SdkInitializer;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;
import com.ui.dialog.CustomDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @ClassName AppInitializer
 * @Description 初始化app
 */
public class AppInitializer {

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static AppInitializer instance;
    private Application application;
    private AppExecutors executor;
    /**
     * Default channel; initChannel replaces it only with a non-empty Walle value, and the JPush
     * and Umeng tasks read it when they run.
     */
    private String channel = "duifudao";
    private  AppComponent appComponent;
    /**
     * Dialog slot set by other code through setDialog; the logout path in onActivityStarted
     * dismisses it if it is showing.
     */
    private CustomDialog dialog;
    /**
     * Handed out through getLock for callers to coordinate on; this class never acquires it
     * itself.
     */
    private Lock lock = new ReentrantLock();


    private AppInitializer() {

    }

    /**
     * Must be called before getComponent(), getApplication() or getExecutor() are used. Those stay
     * null until this runs, and appComponent stays null unless ProcessUtils.isMainProcess() is true.
     */
    public void init(Application application) {
        this.application = application;
        // The router is set up first, whatever ProcessUtils.isMainProcess() returns.
        initRouter();
        // Must exist before the taskIO() calls below, which all go through this executor.
        executor = new AppExecutors();
        // This block runs only when ProcessUtils.isMainProcess() returns true. Umeng, NetworkBench
        // and SdkInitializer below run either way, and then channel stays "duifudao".
        if (ProcessUtils.isMainProcess()) {
            // Runs before initNotice, which reads appComponent and would find it null otherwise.
            initComponent();
            // Set synchronously before initJPush and initUmeng are queued, so their tasks see the
            // Walle channel rather than the default.
            initChannel();
            initNotice();
            // From here each step is only submitted to taskIO(), so nothing in init waits for it,
            // and no queued step may rely on another queued one having finished.
            executor.taskIO().execute(this::initXlog);
            executor.taskIO().execute(this::initLogUpload);
            executor.taskIO().execute(this::initFeedback);
            executor.taskIO().execute(this::initLogger);
            executor.taskIO().execute(this::initUtilCode);
            executor.taskIO().execute(this::initRefreshLayout);
            executor.taskIO().execute(this::initJPush);
            executor.taskIO().execute(this::initReserved);
            executor.taskIO().execute(this::initFresco);
            executor.taskIO().execute(this::configureAuthEnv);
            registerActivityCallbacks();
        }
        executor.taskIO().execute(this::initUmeng);
        executor.taskIO().execute(this::initNetworkBench);
        // Unlike the queued steps, this runs on the calling thread before init returns.
        SdkInitializer.init(application);
    }

    private void initFresco() {
        // Fresco must be initialized before any Drawee view is inflated; as a queued task it gives
        // no such ordering by itself.
        Fresco.initialize(application, FrescoConfig.getImagePipelineConfig(application));
    }

    private void initLogUpload() {
        // Both paths are the same package-relative folder, for a package p.q the string "p.q/log".
        LogUploader.getInstance().init(application, application.getPackageName() + File.separator + "log", application.getPackageName() + File.separator + "log");
    }

    private void initXlog() {
        // Both native libraries are loaded in this order before any Xlog call below.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("marsxlog");
        // Logs go to external storage under duia/marslog; logPath is the same string.
        String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/duia/marslog";
        String logPath = cachePath;
        //init xlog
        Xlog.appenderOpen(Xlog.LEVEL_INFO, 0, application.getFilesDir() + "/xlog", logPath, "duia");
        Xlog.setConsoleLogOpen(false);
        // From here the mars Log calls go to Xlog, with console echo turned off by the line above.
        Log.setLogImp(new Xlog());
    }


    /**
     * 初始化 channel
     */
    private void initChannel() {
        // The local shadows the field, hence this.channel below; a null or empty result keeps
        // "duifudao".
        String channel = WalleChannelReader.getChannel(application);
        if (!TextUtils.isEmpty(channel)) {
            this.channel = channel;
        }
    }

    /**
     * 配置权限系统
     */
    public void configureAuthEnv() {
        // Each test compares two constant literals, so only the final branch runs and the
        // environment is always "release".
        if ("debug".equals("release")) {
            AuthConfig.environment = "test";
        } else if ("prerelease".equals("release")) {
            AuthConfig.environment = "rdtest";
        } else {
            AuthConfig.environment = "release";
        }
    }


    private void initReserved() {
    }

    /**
     * jpush init
     */
    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(application);
        // Reads the channel field when the task runs; in the main process initChannel has already
        // set it by then.
        JPushInterface.setChannel(application, channel);
        /*初始化极光推送tag*/
        PushManager.syncPushTags();
    }

    /***
     * 初始化公告信息
     */
    private void initNotice() {
        // Needs appComponent, so initComponent must have run; in init both run synchronously in
        // that order.
        HostEnv hostEnv = appComponent.environment().hostEnv();
        JpushMessageManager.getInstance()
                .setToken(hostEnv.ketang)
                .setUserId(36)
                .setBaseUrl(hostEnv.tu)
                .setEnvironment(64769)
                .setDebug(false)
                .setPackageName("com.lormevio.math.notice");
    }

    /**
     * 初始化友盟统计
     */
    private void initUmeng() {
        // channel is read when this queued task runs, after initChannel in the main process.
        UMConfigure.init(application,
                "YOUR_UMENG_APP_KEY",
                channel,
                UMConfigure.DEVICE_TYPE_PHONE,
                "");
    }

    /**
     * 初始化Netwokbenchi 埋点
     */
    private void initNetworkBench() {
        // Runs in every process, with the agent's own logging disabled before start.
        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").enableLogging(false).start(application);
    }

    /***
     * 初始化阿里feedback
     */
    private void initFeedback() {
        FeedbackAPI.init(application, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET");
    }

    /***
     * 初始化util code
     */
    private void initUtilCode() {
        Utils.init(application);
    }

    /***
     * 初始化依赖注入
     */
    private void initComponent() {

        // The builder's names are crossed: networkModule takes the PreferenceModule and
        // cacheModule the NetworkModule, and legacyModule only null-checks its argument. Omitting
        // appModule makes build throw IllegalStateException.
        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(application))
                .networkModule(new PreferenceModule())
                .cacheModule(new NetworkModule())
                .legacyModule(new LegacyModule())
                .build();

        // inject has an empty body in DaggerAppComponent, so no field of this class is filled by
        // it.
        appComponent.inject(this);
    }
    /**
     * 初始化Logger打印
     */
    private void initLogger() {
        PrettyFormatStrategy settings = PrettyFormatStrategy.newBuilder()
                .tag("Duia")
                .build();
        // isLoggable always returns false, so this adapter prints nothing and Logger calls are
        // dropped whatever their priority.
        Logger.addLogAdapter(new AndroidLogAdapter(settings) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                // 根据返回的boolean值确定是否打印日志
                return false;
            }
        });
    }

    private void initRouter() {
        // ARouter finds its route tables by scanning the APK's dex, which a host without one
        // lacks. When the app's version is unchanged it reads their names from its router-map
        // cache instead: its own tables (the interceptor service that every navigation goes
        // through) and the roots of the app's tables in the build are named there.
        try {
            // Looks up this app's own package; a failure is rethrown unchecked and aborts init
            // before the executor or any SDK is set up.
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            // commit writes synchronously, so the map and the current versionName and versionCode
            // are stored before ARouter.init reads them; the matching versions are what make
            // ARouter use this map.
            application.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit()
                    .putStringSet("ROUTER_MAP", new HashSet<>(Arrays.asList(ARouter$$Root$$arouterapi.class.getName(),
                            ARouter$$Providers$$arouterapi.class.getName(),
                            ARouter$$Root$$app.class.getName(),
                            ARouter$$Root$$app_login.class.getName(),
                            ARouter$$Root$$app_exercises.class.getName(),
                            ARouter$$Root$$app_mine.class.getName())))
                    .putString("LAST_VERSION_NAME", info.versionName)
                    .putInt("LAST_VERSION_CODE", info.versionCode)
                    .commit();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ARouter.init(application);
    }

    private void initRefreshLayout() {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            layout.setPrimaryColorsId(R.color.white, R.color.color_666666);//全局设置主题颜色
            return new ClassicsHeader(context);//指定为经典Header，默认是 贝塞尔雷达Header
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            //指定为经典Footer，默认是 BallPulseFooter
            return new ClassicsFooter(context).setDrawableSize(20.0F);
        });
    }

    /**
     * Registered only when ProcessUtils.isMainProcess() is true. Without it, neither the logout redirect nor the Umeng
     * page tracking below happens.
     */
    private void registerActivityCallbacks() {
        //注销登录后跳转登录页
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // When the switch is on, the next activity to start performs the logout: it
                // restores full window opacity, dismisses the stored dialog, cancels the
                // notification and opens the login page.
                if (FeatureSwitches.Switch.enabled) {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.alpha = 1f;
                    // Alpha is forced to 1 just above, so this test always takes the first branch
                    // and clears FLAG_DIM_BEHIND.
                    if (lp.alpha == 1) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    } else {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                    activity.getWindow().setAttributes(lp);
                    CustomDialog dialogOld = AppInitializer.getInstance().getDialog();
                    if (null != dialogOld && dialogOld.isShowing())
                        dialogOld.dismiss();
                    NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancels the notification that NotificationUtils posted.
                    manager.cancel(NotificationUtils.Companion.getNotificationId());
                    // Cleared before navigating so the login activity's own start does not run
                    // this block again.
                    FeatureSwitches.Switch.enabled = false;
                    // FLAG_ACTIVITY_CLEAR_TASK drops the activities of the existing task, and the
                    // extra IS_LOGIN_OUT is set to true for the login page.
                    ARouter.getInstance().build("/login/LoginActivity")
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .withBoolean("IS_LOGIN_OUT", true)
                            .navigation();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Paired with onPause below; Umeng page timing needs both calls for every
                // activity.
                MobclickAgent.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                MobclickAgent.onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public AppComponent getComponent() {
        return appComponent;
    }

    public Application getApplication() {
        return application;
    }

    public AppExecutors getExecutor() {
        return executor;
    }

    /**
     * The second null check, inside the lock, keeps two threads that both saw null from each
     * building an instance.
     */
    public static AppInitializer getInstance() {
        //双重校验锁
        if (instance == null) {
            synchronized (AppInitializer.class) {
                if (instance == null) {
                    instance = new AppInitializer();
                }
            }
        }
        return instance;
    }

    public CustomDialog getDialog() {
        return dialog;
    }

    public void setDialog(CustomDialog dialog) {
        this.dialog = dialog;
    }

    public Lock getLock() {
        return lock;
    }
}
