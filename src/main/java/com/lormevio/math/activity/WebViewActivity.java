/*
 * Shows a web page in a WebView, addressed by the URL intent extra with the optional VALUE extra
 * appended. Before each load the network is checked, and either the page or an error view with a
 * retry control is shown; retry repeats the load. The chrome client drives the progress bar, and
 * the view client fills the toolbar title from the page only when no TITLE extra was given. Back
 * steps through the WebView's history before leaving the activity.
 */
package com.lormevio.math.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.NetworkUtils;
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.lormevio.math.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.ui.define.CustomToolbar;

@NBSInstrumented
@Route(path = "/web/normal/WebViewActivity")
public class WebViewActivity extends RxAppCompatActivity {
  public WebView webView;
  private ProgressBar progressBar;
  /**
   * Base address from the URL extra; value is appended to it at load time.
   */
  public String url;
  /**
   * When non-empty, fixes the toolbar title so page titles are ignored.
   */
  private String title;
  private String value;
  public View networkErrorView;
  public View retryView;
  CustomToolbar toolbar;

  /**
   * Progress below 100 shows and updates the bar, and reaching 100 hides it; for example 40 sets
   * the bar to 40 of its max 100, and a later 100 sets it to GONE.
   */
  private WebChromeClient chromeClient = new WebChromeClient() {

    @Override public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);
      if (newProgress != 100) {
        progressBar.setProgress(newProgress);
        progressBar.setVisibility(View.VISIBLE);
      } else {
        progressBar.setVisibility(View.GONE);
      }
    }

    // The remaining overrides here only delegate to WebChromeClient.
    @Override public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
    }

    @Override public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
      super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
      Message resultMsg) {
      return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }
  };

  /**
   * Extends NBSWebViewClient; apart from onPageFinished, its overrides only delegate to the
   * superclass.
   */
  private WebViewClient webViewClient = new NBSWebViewClient() {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
      return super.shouldOverrideUrlLoading(view, url);
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
    }

    @Override public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      String viewtitle = view.getTitle();
      // The page title replaces the toolbar text only when the page has one and no TITLE extra was
      // supplied, so a title given by the caller is never overwritten.
      if (!TextUtils.isEmpty(viewtitle) && TextUtils.isEmpty(title)) {
        toolbar.setcenterText(viewtitle);
      }
    }

    @Override public void onLoadResource(WebView view, String url) {
      super.onLoadResource(view, url);
    }
  };

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    // requestFeature has to come before setContentView, because Android throws once content has
    // been added.
    getWindow().requestFeature(Window.FEATURE_PROGRESS);
    // The status bar colour is set before super.onCreate, and the light status bar style after it.
    StatusBarUtil.INSTANCE.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_write));
    super.onCreate(savedInstanceState);
    StatusBarUtil.INSTANCE.setLightStatusBar(this);
    setContentView(R.layout.activity_web_layout);
    // Extras are read before initViews, which uses title and, through loadUrl, url and value.
    url = getIntent().getStringExtra("URL");
    title = getIntent().getStringExtra("TITLE");
    value = getIntent().getStringExtra("VALUE");
    initViews();
  }

  private void initViews(){
    webView = (WebView)findViewById(R.id.fullWebView);
    progressBar = (ProgressBar)findViewById(R.id.progress_bar);
    // A max of 100 matches the 0 to 100 range that onProgressChanged reports.
    progressBar.setMax(100);
    progressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.color_progressbar));
    networkErrorView = findViewById(R.id.ll_network_error);
    retryView = findViewById(R.id.tv_retry_status);
    toolbar = (CustomToolbar)findViewById(R.id.ct_toolbar_baby);
    if (!TextUtils.isEmpty(title)) {
      toolbar.setcenterText(title);
    }
    toolbar.setLeftImageListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        finish();
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    retryView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        loadUrl();
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    // Settings and clients are applied before the first load so that they take effect for it.
    configureWebView();
    loadUrl();
  }

  private void loadUrl(){
    // When NetworkUtils.isConnected() returns false, the page is hidden and the error view shown;
    // the retry view calls this method again.
    if (!NetworkUtils.isConnected()) {
      webView.setVisibility(View.GONE);
      networkErrorView.setVisibility(View.VISIBLE);
    } else {
      webView.setVisibility(View.VISIBLE);
      networkErrorView.setVisibility(View.GONE);
      // VALUE is appended as plain text with no separator, so URL "page?id=" and VALUE "7" load
      // "page?id=7"; a null or empty VALUE adds nothing.
      webView.loadUrl(url + (TextUtils.isEmpty(value) ? "" : value));
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  public void configureWebView() {
    // Does nothing if webView has not been found; the view client is registered through
    // NBSWebLoadInstrument rather than directly on the WebView.
    if (webView != null ) {
      webView.getSettings().setAppCacheEnabled(false);//不需要缓存H5
      webView.getSettings().setSupportZoom(true);//支持缩放
      webView.getSettings().setJavaScriptEnabled(true);//开启js
      webView.setWebChromeClient(chromeClient);
      //设置WebViewClient
      NBSWebLoadInstrument.setWebViewClient(webView,webViewClient);
    }
  }

  @Override public void onBackPressed() {
    // Back first steps through the page history, and only when no history is left does the
    // activity handle it.
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * These lifecycle overrides add nothing beyond the superclass call.
   */
  @Override protected void onStart() {
    super.onStart();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onStop() {
    super.onStop();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }
}
