package com.lormevio.math.activity;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.model.ShareInfo;
import com.evdanix.notice.api.PushBitmapCallback;
import com.evdanix.notice.dao.JpushMessageEntityDao;
import com.evdanix.notice.model.JpushMessageEntity;
import com.evdanix.notice.utils.JpushMessageDialog;
import com.evdanix.notice.utils.JpushMessageManager;
import com.evdanix.onlineconfig.manager.VersionUpdateManager;
import com.evdanix.signature.SignatureUtils;
import com.evdanix.video.download.api.DownloadApiHelper;
import com.evdanix.video.utils.AddVideoChecker;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.analytics.Analytics;
import com.lormevio.lib_core.bean.CacheManager;
import com.lormevio.lib_core.bean.PositionConfig;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.model.PushManager;
import com.lormevio.lib_core.model.UserAccount;
import com.lormevio.lib_core.share.ShareRepository;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.utils.NoticeUtils;
import com.lormevio.math.R;
import com.lormevio.math.event.PushMessageWrapper;
import com.lormevio.math.factory.FragmentFactory;
import com.lormevio.math.fragment.LessonUtils;
import com.lormevio.math.viewmodel.MainViewModel;
import com.lormevio.math.widget.MainTabAdapter;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.ui.define.NoScrollViewPager;
import com.ui.dialog.CustomDialog;
import com.ui.dialog.OnButtonClickListener;
import com.ui.toast.ToastProvider;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen: server-configured tabs, unread tip, push message dialogs and exit on a double back
 * press.
 */
@Route(path = "/math/MainActivity")
public class MathMainActivity extends BasicArchActivity<MainViewModel> implements PushBitmapCallback {
    private TabLayout tabLayout;
    public ArrayList<PositionConfig.PositionConfigItem> tabConfigs;
    private MainTabAdapter pagerAdapter;
    private NoScrollViewPager viewPager;
    private ImageView errorTipView;
    private ArrayList<ImageView> tabIcons = new ArrayList<>();
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initSdks and hasValidUserType read viewModel, so it must be set by the time
        // super.onCreate returns.
        initSdks();
        if (viewModel.hasValidUserType()) {
            fetchShareData();
        }
        DownloadApiHelper.getInstance(this).init();
        // Registered here and unregistered in onDestroy; the two must stay paired.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lormevio.math.notice");
        LocalBroadcastManager.getInstance(this).registerReceiver(noticeReceiver, intentFilter);
    }

    private void initSdks() {
        SignatureUtils.init(AppInitializer.getInstance().getApplication(), 36);
        String videoHost = viewModel.getFudaoHost();
        AddVideoChecker.check(AppInitializer.getInstance().getApplication(), videoHost, videoHost, null, videoHost, videoHost);
        // the video module's servers follow the app's: its test hosts (3) in the test environment
        String envName = AppInitializer.getInstance().getComponent().environment().hostEnv().getName();
        AddVideoChecker.getInstance().check(AppInitializer.getInstance().getApplication(), "test".equals(envName) ? 3 : 1);
    }

    @Override
    protected void initViewModel() {
        // Read first, because the auth dialog at the end of this method depends on it.
        loginFromAuth = getIntent().getBooleanExtra("IS_DUIA_LOGIN", false);
        viewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        viewModel.tabIcons.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object positionConfig) {
                handleTabConfig((PositionConfig) positionConfig);
            }

            public void handleTabConfig(@Nullable PositionConfig positionConfig) {
                if (positionConfig != null) {
                    // Only the first config builds the pager; later emissions are ignored, so the
                    // tabs are built once.
                    if (tabConfigs == null) {
                        tabConfigs = positionConfig.positionConfigureList;
                        setupViewPager();
                    }
                }
            }
        });


        viewModel.unreadBadge.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object integer) {
                handleUnreadCount((Integer) integer);
            }

            public void handleUnreadCount(@Nullable Integer integer) {
                // The count must be non-null because it is unboxed here; one or more shows the
                // tip, otherwise it is hidden.
                if (integer >= 1) {
                    // errorTipView stays null until setupTabs finds the matching tab, so counts
                    // that arrive earlier change nothing.
                    if (errorTipView != null) {
                        errorTipView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (errorTipView != null) {
                        errorTipView.setVisibility(View.GONE);
                    }
                }
            }

        });
        viewModel.loadTabIcons();
        loadTabBackground();

        //判断是否是授权登录过来的
        if (loginFromAuth) {
            // The dialog cannot be cancelled; only the confirm button dismisses it.
            authDialog = new CustomDialog.Builder(this)
                    .setCancelable(false)
                    .setCustomLayout(R.layout.auth_third_exit_dialog_out)
                    .setAnimationsEnabled(true)
                    .setFullWidth()
                    .setText(R.id.tv_right_confirm, getString(R.string.know))
                    .setText(R.id.tv_title, getString(R.string.auth_login_success))
                    .addResourceId(R.id.tv_right_confirm)
                    .setListener(new OnButtonClickListener() {
                        @Override
                        public void onClick(View inflateView, int id) {
                            if (authDialog != null) {
                                authDialog.dismiss();
                            }
                        }
                    })
                    .create();
            authDialog.show();
        }
    }

    CustomDialog authDialog;

    private void loadTabBackground() {
        viewModel.queryTabConfig(0, "APPTABPIC").observe(this, new ResultObserver<BaseResponse<PositionConfig>>() {
            @Override
            @SuppressLint("CheckResult")
            public void onSuccess(BaseResponse<PositionConfig> positionConfigApiResponse) {
                // Only the first config item's unselected picture is used, as the background of
                // the whole tab bar.
                if (positionConfigApiResponse.getState() == 200) {
                    if (positionConfigApiResponse.getData() != null && positionConfigApiResponse.getData().positionConfigureList != null
                            && positionConfigApiResponse.getData().positionConfigureList.size() > 0) {
                        SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                                if (drawable != null) {
                                    tabLayout.setBackground(drawable);
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                // On clear the tab bar keeps whatever background it already has.
                                super.onLoadCleared(placeholder);
                            }

                        };

                        Glide.with(MathMainActivity.this).load(positionConfigApiResponse.getData().positionConfigureList.get(0).imageServerPath + positionConfigApiResponse.getData().positionConfigureList.get(0).picUnchoose).into(target);

                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        VersionUpdateManager.getInstance().checkUpdate(this, false, false);
        JpushMessageManager.getInstance().fetchMessage(this, 202L, UserAccount.isLoggedIn(), this);
    }

    @Override
    public void initView(View rootView) {
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.viewpager);
        // Keeps up to five pages on each side alive, so switching tabs does not recreate their
        // fragments.
        viewPager.setOffscreenPageLimit(5);
    }

    private void setupViewPager() {
        pagerAdapter = new MainTabAdapter(getSupportFragmentManager(), this, tabConfigs);
        viewPager.setSmoothScroll(false);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();
        setupTabListener();
    }

    private void setupTabs() {
        for (int i = 0; i < tabConfigs.size(); i++) {
            TabLayout.Tab t = tabLayout.getTabAt(i);
            // Stops if TabLayout has fewer tabs than configs; because of this, tabIcons index i
            // matches tab position i.
            if (t == null) {
                break;
            }
            t.setTag(i);
            t.setCustomView(pagerAdapter.createTabView(i));
            tabIcons.add(t.getCustomView().findViewById(R.id.iv_tab_value));
            // The first tab is marked selected by hand: the pager opens on page 0, and the
            // listener is added afterwards, so it does not fire for that tab.
            if (i == 0) {
                t.getCustomView().findViewById(R.id.iv_tab_value).setSelected(true);
                t.getCustomView().findViewById(R.id.tv_tab_value).setSelected(true);
            }
            // The tip view comes from the tab whose url equals string_mime_code and whose urlType
            // is the native type.
            if (AppInitializer.getInstance().getApplication().getString(R.string.string_mime_code).equals(tabConfigs.get(i).url)
                    && FragmentFactory.nativeUrlType.equals(tabConfigs.get(i).urlType)) {
                errorTipView = t.getCustomView().findViewById(R.id.iv_small_error_tip);
            }
        }
    }

    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ImageView iv = tab.getCustomView().findViewById(R.id.iv_tab_value);
                iv.setSelected(true);
                int position = tab.getPosition();
                PositionConfig.PositionConfigItem positionConfigItem = tabConfigs.get(position);
                currentTabPosition = position;
                // selectedKey is static and shared; onTabUnselected clears it and onTabSelected
                // sets it for the new tab.
                MainTabAdapter.selectedKey = LessonUtils.getItemKey(positionConfigItem);
                pagerAdapter.loadTabIcon(iv, positionConfigItem);
                if (AppInitializer.getInstance().getApplication().getString(R.string.string_mime_code).equals(tabConfigs.get(tab.getPosition()).url)
                        && FragmentFactory.nativeUrlType.equals(tabConfigs.get(tab.getPosition()).urlType)) {
                    Analytics.logEvent("mine_clicktimes");
                }

                tab.getCustomView().findViewById(R.id.tv_tab_value).setSelected(true);
                iv.setSelected(true);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                MainTabAdapter.selectedKey = "";
                tab.getCustomView().findViewById(R.id.iv_tab_value).setSelected(false);
                ImageView iv = tab.getCustomView().findViewById(R.id.iv_tab_value);
                int position = tab.getPosition();
                PositionConfig.PositionConfigItem positionConfigItem = tabConfigs.get(position);
                pagerAdapter.loadUnchosenTabIcon(iv, positionConfigItem);
                iv.setSelected(false);
                tab.getCustomView().findViewById(R.id.tv_tab_value).setSelected(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //do nothing
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 2000 ms exits; the first one only shows a tip and records
            // the time.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastProvider.getManager().showToast(getBaseContext(), getString(R.string.main_exit_tip));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // Push resources are released before the process is killed, because onDestroy will
                // not run after that.
                JpushMessageManager.getInstance().release();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!NetworkUtils.isConnected()) {
            ToastProvider.getManager().showToast(AppInitializer.getInstance().getApplication(), getString(R.string.msg_net_error));
        } else {
            if (viewModel.hasValidUserType()) {
                viewModel.refreshUnreadBadge();
                viewModel.fetchUnreadMessages();
                viewModel.updateErrorCount();
            }
            // Tab icons are fetched again on every resume, whether or not the user type is valid.
            viewModel.fetchTabConfig(0, "APPTABICON", false);
        }
    }

    private void fetchShareData() {
        {
            ShareRepository shareRepository = new ShareRepository(AppInitializer.getInstance().getComponent().environment().fudaoRetrofit());
            shareRepository.loadShareInfo(1).observeForever(new ResultObserver<BaseResponse<ShareInfo>>() {
                @Override
                public void onSuccess(BaseResponse<ShareInfo> shareResponseApiResponse) {
                    if (shareResponseApiResponse.getState() == 200) {
                        if (shareResponseApiResponse.getData() != null) {
                            String webUrl = AppInitializer.getInstance().getComponent().environment().hostEnv().fudao;
                            ShareInfo.ShareData shareData = shareResponseApiResponse.getData().shareData;
                            // The share URL from the response is replaced with the host's
                            // wap/sharePage before the data is cached as JSON.
                            shareData.shareUrl = webUrl + "wap/sharePage";
                            CacheManager cacheManager = CacheManager.getInstance();
                            Gson gson = new Gson();
                            // gson is always a Gson here, so the instrumented toJson branch is the
                            // one taken.
                            cacheManager.putString(CacheManager.mainShareUrl, !(gson instanceof Gson) ? gson.toJson(shareData)
                                    : NBSGsonInstrumentation.toJson((Gson) gson, shareData));
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId2(Bundle savedInstanceState) {
        return R.layout.activity_math_main;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmap();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(noticeReceiver);
    }

    private int currentTabPosition;

    private boolean loginFromAuth;
    private Bitmap jpushBitmap;

    private JpushMessageDialog jpushDialog;
    BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String noticeId = intent.getStringExtra("notice_id");
            // notice_id must be a numeric string, since Long.valueOf throws on null or non-numeric
            // text.
            JpushMessageEntity entity = JpushMessageManager.getInstance().loadEntity(context, Long.valueOf(noticeId));
            NoticeUtils.handleEntity(entity);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(PushMessageWrapper wrapper) {
        JpushMessageEntity entity = wrapper.getEntity();
        // A null entity is the signal to hide the dialog currently shown.
        if (entity == null) {
            hideJpushDialog();
        } else {
            JpushMessageEntityDao dao = JpushMessageManager.getInstance().getEntityDao(this);
            JpushMessageEntity load = dao.load(entity.getId());
            // A stored message is shown again only if it was never shown. A new one is saved as
            // unshown, with createTime set to now when it is 0, and then its image is loaded.
            if (load != null) {
                if (!load.getIsShow()) {
                    Logger.d("testJpush : downJpushShow");
                    JpushMessageManager.getInstance().loadImage(this, wrapper.getEntity(), this);
                }
            } else {
                entity.setIsShow(false);
                if (entity.getCreateTime() == 0) {
                    entity.setCreateTime(System.currentTimeMillis());
                }
                dao.insertOrReplace(entity);
                JpushMessageManager.getInstance().loadImage(this, wrapper.getEntity(), this);
            }
        }
    }

    @Override
    public void onBitmapReady(JpushMessageEntity entity, Bitmap bitmap) {
        Logger.d("testJpush : showDialog");
        // The bitmap is kept until the dialog is dismissed or the activity is destroyed, and
        // either one recycles it.
        this.jpushBitmap = bitmap;
        showJpushDialog(entity);
    }

    private void hideJpushDialog() {
        Logger.d("testJpush : hideJupushDialog");
        if (jpushDialog != null && jpushDialog.isVisible()) {
            jpushDialog.dismiss();
        }
    }

    /**
     * Synchronized, so two ready bitmaps cannot build dialogs over each other.
     */
    private synchronized void showJpushDialog(final JpushMessageEntity entity) {
        Logger.d("testJpush : showJpush");
        // The dialog appears only on the first tab, but the message is marked shown either way, so
        // it is not offered again.
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            jpushDialog = JpushMessageDialog.newInstance(true, false, Gravity.CENTER, entity, jpushBitmap);
            jpushDialog.setOnDismissListener(dialog -> MathMainActivity.this.recycleBitmap());
            jpushDialog.setClickCallback((view, messageEntity) -> {
                NoticeUtils.handleEntity(entity);
                PushManager.clearNotification(getApplicationContext(), entity.getNotificationId());
            });
            jpushDialog.show(getSupportFragmentManager(), "");
        }
        JpushMessageEntityDao dao = JpushMessageManager.getInstance().getEntityDao(this);
        entity.setIsShow(true);
        dao.update(entity);
    }

    private void recycleBitmap() {
        // The null and isRecycled checks let this run both on dismiss and in onDestroy.
        if (jpushBitmap != null && !jpushBitmap.isRecycled()) {
            jpushBitmap.recycle();
            jpushBitmap = null;
        }
    }
}
