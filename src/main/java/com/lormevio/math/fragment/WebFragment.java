/*
 * Shows one web page in a WebView. The caller sets url before the view is built. initView looks up
 * the views and makes retry call refreshContent, then setupWebView configures the WebView,
 * installs a client and does the first load through refreshContent. Visibility then moves between
 * the web view and the network error view: no connection or a main-frame load error shows the
 * error view, and a finished page shows the web view.
 */
package com.lormevio.math.fragment;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.blankj.utilcode.util.NetworkUtils;
import com.lormevio.lib_core.basic.BasicArchFragment;
import com.lormevio.math.R;
import com.lormevio.math.viewmodel.WebViewModel;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

@NBSInstrumented
public class WebFragment extends BasicArchFragment<WebViewModel> {

    public WebView webView;

    /**
     * Must be set before initView runs, because setupWebView loads it right away.
     */
    public String url;
    public View networkErrorView;
    public View retryView;

    @Override
    protected void initViewModel() {
        // Scoped to the activity, so fragments in the same activity share one WebViewModel
        // instance.
        viewModel = ViewModelProviders.of(getActivity()).get(WebViewModel.class);

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        webView = view.findViewById(R.id.webView);
        networkErrorView = view.findViewById(R.id.ll_network_error);
        retryView = view.findViewById(R.id.tv_retry_status);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                refreshContent();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Runs after the view lookups because refreshContent and the client callbacks use
        // networkErrorView and webView.
        setupWebView();
    }

    /**
     * Shows the error view without loading when NetworkUtils.isConnected() is false. Otherwise it
     * shows the web view and reloads url.
     */
    private void refreshContent(){
        // The connectivity check happens before loading, so no request is made while offline and
        // the retry view stays reachable.
        if (!NetworkUtils.isConnected()) {
            webView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
        if (webView != null) {
            webView.getSettings().setAppCacheEnabled(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setJavaScriptEnabled(true);

            NBSWebViewClient webViewClient = new NBSWebViewClient() {


                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling makes the WebView stop the load instead of going ahead when
                    // certificate checks fail.
                    handler.cancel();
                }

                @Override
                public void onPageFinished(WebView view, String s) {
                    super.onPageFinished(view, s);
                    webView.setVisibility(View.VISIBLE);
                    networkErrorView.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Only main-frame failures switch to the error view, so a failed image or
                    // script does not hide a page that otherwise loaded.
                    if (request.isForMainFrame()) {
                        webView.setVisibility(View.GONE);
                        networkErrorView.setVisibility(View.VISIBLE);
                    }
                }


            };
            // The client is registered through the monitoring agent
            if (!(webView instanceof WebView)) {
                webView.setWebViewClient(webViewClient);
            } else {
                NBSWebLoadInstrument.setWebViewClient(webView, webViewClient);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                // From API 21, an HTTPS page may also load HTTP subresources.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            // Performs the first load, or shows the error view at once when offline.
            refreshContent();
        }

    }


    @Override
    public int getLayoutId3() {
        return R.layout.fragment_web_layout;
    }
}
