/**
 * Stand-in for the NetworkBench (Tingyun) APM agent (not served): the hook its plugin puts in
 * place of WebView.setWebViewClient. The client is set on the WebView as is.
 */
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class NBSWebLoadInstrument {

    private NBSWebLoadInstrument() {
    }

    public static void setWebViewClient(WebView webView, WebViewClient client) {
        webView.setWebViewClient(client);
    }
}
