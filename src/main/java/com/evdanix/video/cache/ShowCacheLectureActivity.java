/*
 * Shows a lecture opened from the cache screen in a WebView, using the name and path passed as
 * intent extras. initResources stores the extras, initViews finds the views, initData fills the
 * title bar and calls loadLecture, and afterInit routes the back button and the error panel to
 * onClick. loadLecture picks the WebView cache mode from network availability at that moment. A
 * load error hides the WebView behind a tap-to-retry panel, and a retry reloads the same path.
 */
package com.evdanix.video.cache;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdanix.video.R;
import com.evdanix.video.base.BaseActivity;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.utils.ToastUtils;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：从缓存界面进入，打开讲义。
 */
public class ShowCacheLectureActivity extends BaseActivity {

    private TextView barTitle;
    private TextView backTitle;
    private TextView rightText;
    private ImageView rightIcon;
    private LinearLayout backButton;
    private WebView cacheWebView;
    /**
     * Panel shown in place of the WebView after a load error; tapping it retries lecturePath when
     * the network is up.
     */
    private RelativeLayout nonetRl;
    private String lectureName;
    /**
     * URL for the first load and for every retry from the error panel.
     */
    private String lecturePath;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_show_cache_lecture);
    }

    @Override
    public void initResources() {
        // lectureName and lecturePath are read here and used by initData, so this must run before
        // initData. Either value is null if the extra is absent.
        Intent intent1 = getIntent();
        lectureName = intent1.getStringExtra("lectureName");
        lecturePath = intent1.getStringExtra("lecturePath");

    }

    protected void onResume() {
        super.onResume();
        // The page name passed here must match the one passed to onPageEnd in onPause so the
        // analytics page time pairs up.
        MobclickAgent.onPageStart("ShowCacheLectureActivity");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShowCacheLectureActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void initViews() {
        barTitle = (TextView) findViewById(R.id.bar_title);
        backTitle = (TextView) findViewById(R.id.back_title);
        rightText = (TextView) this.findViewById(R.id.tv_bar_right);
        rightIcon = (ImageView) this.findViewById(R.id.iv_bar_right);
        backButton = (LinearLayout) findViewById(R.id.action_bar_back);
        cacheWebView = (WebView) findViewById(R.id.cache_webview);
        rightIcon.setVisibility(View.GONE);
        nonetRl = (RelativeLayout) findViewById(R.id.nonetwork_layout);

    }

    @Override
    public void initData() {
        rightIcon.setVisibility(View.INVISIBLE);
        backTitle.setText("返回");
        // Shows whatever the caller passed as lectureName.
        barTitle.setText(lectureName);
        rightText.setVisibility(View.INVISIBLE);
        loadLecture(lecturePath);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadLecture(String url) {
        cacheWebView.setWebChromeClient(new WebChromeClient());
        cacheWebView.getSettings().setJavaScriptEnabled(true);
        // Lets the WebView open file: URLs, so a lecture path pointing at a local cached file can
        // load.
        cacheWebView.getSettings().setAllowFileAccess(true);
        cacheWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        cacheWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        cacheWebView.getSettings().setLoadWithOverviewMode(true);
        cacheWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // With a network the normal cache rules apply; offline, LOAD_CACHE_ELSE_NETWORK serves a
        // cached copy even when it has expired. This is decided once per loadLecture call, so a
        // retry from onClick keeps the mode chosen here.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            cacheWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            cacheWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        cacheWebView.loadUrl(url);
        cacheWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.e("ShowCacheLectureActivity-----onPageFinished");
                // Also runs when the blank asset page finishes, which closes the spinner that
                // page's onPageStarted opened.
                dismissLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.e("ShowCacheLectureActivity-----onPageStarted");
                showLoading();
                // The asset page loaded after an error also fires onPageStarted; skipping it keeps
                // the WebView hidden behind the error panel instead of showing the blank page.
                if (!"file:///android_asset/empty_html.html".equals(url)) {
                    cacheWebView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.e("ShowCacheLectureActivity-----onReceivedError:" + description + "," + failingUrl);
                // The panel replaces the WebView so the user can tap it to retry.
                nonetRl.setVisibility(View.VISIBLE);
                cacheWebView.setVisibility(View.GONE);
                // 加载空白页，替换出错的页面内容
                cacheWebView.loadUrl("file:///android_asset/empty_html.html");
            }

        });
    }

    @Override
    public void afterInit() {
        backButton.setOnClickListener(this);
        nonetRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_back) {
            finish();
        } else if (v.getId() == R.id.nonetwork_layout) {
            // Retry only with a network: reload the original path and swap the panel back for the
            // WebView; otherwise show the no-network toast and keep the panel.
            if (NetworkUtils2.isNetworkAvailable(this)) {
                cacheWebView.loadUrl(lecturePath);
                nonetRl.setVisibility(View.GONE);
                cacheWebView.setVisibility(View.VISIBLE);
            } else {
                ToastUtils.showToast(this, getResources().getString(R.string.ssx_no_net), 0);
            }
        }
    }


}
