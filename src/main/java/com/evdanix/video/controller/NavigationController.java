package com.evdanix.video.controller;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.base.BasePage;

/**
 * A web page of the course player's content pager (a tab of classify 2): its address, followed by
 * the lecture playing (lectureQuery).
 */
public class NavigationController extends BasePage {
    /** "?lectureId=…" or "&lectureId=…", set when a lecture starts. */
    public static String lectureQuery = "";

    private final WebView webView;
    private String url = "";

    public NavigationController(VideoPlayActivity activity) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public View getView() {
        return webView;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url == null ? "" : url;
    }

    public void reload() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url + lectureQuery);
        }
    }
}
