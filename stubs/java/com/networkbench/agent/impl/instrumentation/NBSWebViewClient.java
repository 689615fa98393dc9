/**
 * Stand-in for the NetworkBench (Tingyun) APM agent (not served): the WebViewClient base its
 * plugin gives to page clients. It adds nothing to WebViewClient.
 */
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

public class NBSWebViewClient extends WebViewClient {
}
