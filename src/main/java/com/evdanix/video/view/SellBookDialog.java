/*
 * Shows a nearly screen-high, bottom-anchored dialog that hosts a web shop page for the paper book
 * of the current course. On creation it reads the stored user record, sizes the window, and picks
 * either a plain WebView or an AgentWeb host by the record's web-view type. When online, it
 * fetches the commodity list off the main thread and loads a login-free page for the first
 * commodity. One shared WebViewClient intercepts every navigation, decodes the address, and reads
 * an embedded JSON object to start an order payment, route a logged-out product view, or finish
 * after a purchase; otherwise it loads the address itself. The paySuccess flag set there decides
 * whether Back steps the page back or closes the dialog, and Alipay results reach a main-thread
 * handler that opens result pages.
 */
package com.evdanix.video.view;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.api.ApiFactory;
import com.evdanix.onlineconfig.retrofit.BaseModle;
import com.evdanix.video.bean.BookCommodityBean;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.VideoBookEvent;
import com.evdanix.video.bean.VideoWapLoginFree;
import com.evdanix.onlineconfig.util.FileCache;
import com.evdanix.video.db.LectureDbManager;
import com.evdanix.video.utils.AddVideoChecker;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.utils.PrefUtils;
import com.evdanix.video.utils.StringUtils;
import com.evdanix.video.utils.ToastUtils;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.ChromeClientCallbackManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.tencent.mars.xlog.Log;
import com.umeng.analytics.MobclickAgent;

import duia.duiaapp.login.core.helper.SharePreHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import com.alipay.sdk.app.PayTask;

import pay.clientZfb.Result;
import pay.clientZfb.paypost.PayDetailsCallBack;
import pay.clientZfb.paypost.PayPresenter;
import pay.freelogin.WapJumpUtils;

/**
 * 纸质书弹窗
 */

@NBSInstrumented
public class SellBookDialog extends DialogFragment implements DialogInterface.OnKeyListener,View.OnClickListener{

    /**
     * Used only when the user record's web-view type is not 1; it then hosts its own web view
     * inside webContainer.
     */
    public AgentWeb agentWeb;
    /**
     * Used directly when the web-view type is 1; otherwise the layout view is still looked up here
     * but loading goes through agentWeb.
     */
    public WebView webView;

    private Activity activity;
    private FrameLayout closeLayout;
    private ProgressBar progressBar;
    private TextView titleView;
    private RelativeLayout webContainer;
    private RelativeLayout noNetworkLayout;
    private Button retryButton;

    private Window window;
    private Dialog dialog;
    private View rootView;

    /**
     * Pixel height given to the dialog window, computed once in setupWindowLayout.
     */
    private int windowHeight;
    /**
     * Address of the commodity page; it stays empty until the commodity list arrives, and it is
     * the start address passed to AgentWeb.
     */
    private String url = "";
    private WebSettings webSettings;
    private FileCache fileCache;
    private Disposable disposable;
    private UserVideoInfo userVideoInfo;
    private String orderId;
    /**
     * Set by intercepted navigations: true after a pay-success or book-success address, and reset
     * to false by any other intercepted address. It decides what the Back key does.
     */
    private boolean paySuccess = false;
    /**
     * Subscription of the purchase-status request. It is kept apart from disposable, which holds
     * the commodity request.
     */
    private Disposable purchaseDisposable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title-less dialog style with the app's dialog theme, applied before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog2);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order is required: initData supplies the activity, window, user record and root view
        // that the later steps read, initViews creates the views, and bindListeners attaches to
        // them.
        initData();
        setupWindowLayout();
        initViews();
        bindListeners();
        return rootView;
    }


    /**
     * getDialog() is usable here because the DialogFragment has already created its dialog before
     * onCreateView runs.
     */
    private void initData(){
        activity = getActivity();
        // Opens a file cache in the app's private files directory under the folder name
        // mySellbook.
        File file = new File(activity.getFilesDir(),"mySellbook");
        fileCache = FileCache.open(file,50000000, Integer.MAX_VALUE);
        // The user record supplies the SKU, user id, password and web-view type that every later
        // step reads.
        userVideoInfo = LectureDbManager.getInstance().getUserVideoInfo(activity);
        window = getDialog().getWindow();
        dialog = getDialog();
        rootView = View.inflate(activity, R.layout.pop_sellbook,null);
    }



    /**
     * Runs the request on a new thread and handles the reply on the main thread, because the reply
     * loads a URL into a view.
     */
    private void loadBookCommodity() {
        // The commodity list is requested for the course SKU of the stored user record.
        Observable<BaseModle<BookCommodityBean>> bookCommodityObservable = ApiFactory.getKetangApi(activity).getBookCommodityList(userVideoInfo.getSkuId());
        Observer<BaseModle<BookCommodityBean>> observer = new Observer<BaseModle<BookCommodityBean>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Kept so onDestroy can dispose of it and stop a late reply from reaching
                // destroyed views.
                disposable = d;
            }
            @Override
            public void onNext(BaseModle<BookCommodityBean> bookCommodityModle) {
                // Failures are only logged, so with a network error the dialog stays open showing
                // an empty page.
                handleCommodities(bookCommodityModle);
            }

            @Override
            public void onError(Throwable e) {
                Log.e("Pop_SellBook","commitConsult exception:"+e.toString());
            }

            @Override
            public void onComplete() {

            }

            public void handleCommodities(BaseModle<BookCommodityBean> bookCommodityModle) {
                try {
                    // A reply with no list, or an empty one, shows a please-wait toast and closes
                    // the dialog.
                    if (bookCommodityModle!=null && bookCommodityModle.getResInfo()!=null && bookCommodityModle.getResInfo().getBookCommodityList()!=null
                            && bookCommodityModle.getResInfo().getBookCommodityList().size()>=1 ) {
                        // Only the first commodity id is used, even when the list holds several.
                        int comId = bookCommodityModle.getResInfo().getBookCommodityList().get(0);
                        Log.e("Pop_SellBook","commitConsult comId:"+comId);
                        url = buildWapUrl(String.valueOf(comId));
                        Log.e("Pop_SellBook","commitConsult loadUrl:"+url);
                        // Loads the page into whichever web host initViews set up for this
                        // web-view type.
                        if (userVideoInfo.getWebViewType() == 1) {
                            webView.loadUrl(url);
                        } else {
                            agentWeb.getLoader().loadUrl(url);
                        }
                    }else{
                        ToastUtils.showToast(activity,"图书商品正在整理，敬请期待",0);
                        dismiss();
                    }
                } catch (Exception e) {
                    Log.e("Pop_SellBook","commitConsult Exception:"+e.toString());
                }
            }
        };
        bookCommodityObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Asks the server for the purchase state of this user and SKU after a pay-success address; the
     * reply is only logged.
     */
    public void refreshPurchaseStatus() {
        ApiFactory.getKetangApi(activity).startUpArea((long) userVideoInfo.getUserId(), userVideoInfo.getSkuId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModle<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        purchaseDisposable = d;
                    }

                    @Override
                    public void onNext(BaseModle<String> modle) {
                        logState(modle);
                    }

                    public void logState(BaseModle<String> modle) {
                        Log.e("Pop_SellBook","startUpArea onNext:"+modle.getState());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("Pop_SellBook","startUpArea onError:"+e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Example: screen height 1920px, status bar 72px, density 3 (5dp = 15px) gives 1920 − 72 + 15
     * = 1863px for the window height.
     */
    private void setupWindowLayout() {
        windowHeight = NetworkUtils2.getScreenHeight(activity) - NetworkUtils2.getStatusBarHeight(((Context)activity))+ NetworkUtils2.dip2px(activity, 5);
        // A transparent window background lets the layout's own shape show, and bottom gravity
        // keeps the dialog attached to the screen's lower edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, windowHeight);
        window.setGravity(Gravity.BOTTOM);
    }

    private void bindListeners() {
        closeLayout.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        // The key listener is on the dialog itself, so the Back key reaches onKey before the
        // dialog's default dismissal.
        dialog.setOnKeyListener(this);
    }

    private void initViews() {
        closeLayout = (FrameLayout)rootView.findViewById(R.id.fl_sellbookclose);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar);
        webContainer = (RelativeLayout)rootView.findViewById(R.id.rl_sellbook_webview);
        webView = (WebView) rootView.findViewById(R.id.sellbook_web);
        noNetworkLayout = (RelativeLayout)rootView.findViewById(R.id.nonetwork_layout);
        retryButton = (Button)rootView.findViewById(R.id.againbutton);
        titleView = (TextView)rootView.findViewById(R.id.tv_sellbooktitle);
        // Type 1 configures the plain WebView; any other value builds an AgentWeb host inside
        // webContainer.
        if (userVideoInfo.getWebViewType() == 1) {
            webView.setVisibility(View.VISIBLE);
            webContainer.setVisibility(View.GONE);
            setupWebView();
        } else {
            webView.setVisibility(View.VISIBLE);
            webContainer.setVisibility(View.GONE);
            setupAgentWeb();
        }
        // The commodity request is sent only when a network is available; otherwise the no-network
        // layout with its retry button is shown.
        if(NetworkUtils2.isNetworkAvailable(activity)){
            loadBookCommodity();
        }else{
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }


    @SuppressWarnings("deprecation")
    private void setupWebView(){
        if(webView !=null){
            // Clearing the cache and history means each opening of the dialog starts from a fresh
            // page with nothing to go back to.
            webView.clearCache(true);
            webView.clearHistory();
            webSettings = webView.getSettings();
            // JavaScript and DOM storage are turned on for the shop pages; zoom is turned off.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setDomStorageEnabled(true);
            webView.setWebChromeClient(chromeClient);
            // The client is attached through the instrumentation helper, so the intercepting
            // webViewClient handles every navigation of this view.
            NBSWebLoadInstrument.setWebViewClient(webView,webViewClient);
        }
    }


    /**
     * Shares the same webViewClient and chromeClient as the plain WebView, so URL interception and
     * progress handling behave the same in both hosts.
     */
    private void setupAgentWeb(){
        if (agentWeb != null) {
            agentWeb = null;
        }
        // AgentWeb is created in webContainer and started at the current url field; the commodity
        // page is loaded later through getLoader().
        agentWeb = AgentWeb.with(activity)
                .setAgentWebParent(webContainer,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .defaultProgressBarColor()
                .setWebViewClient(webViewClient)
                .setWebChromeClient(chromeClient)
                .setSecurityType(AgentWeb.SecurityType.strict)
                .closeWebViewClientHelper()
                .createAgentWeb()
                .ready()
                .go(url);
    }




    /**
     * The fragment is first removed through its own transaction, and any exception from removing
     * or showing is only printed.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the commodity request is disposed here.
        if(disposable!=null){
            disposable.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.fl_sellbookclose){
            dismiss();
        }else if (v.getId() == R.id.againbutton){
            // Retry does nothing while still offline; once online it requests again and shows the
            // web host for the current web-view type in place of the no-network layout.
            if(NetworkUtils2.isNetworkAvailable(activity)){
                loadBookCommodity();
                if (userVideoInfo.getWebViewType() == 1) {
                    webView.setVisibility(View.VISIBLE);
                    webContainer.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.GONE);
                    webContainer.setVisibility(View.VISIBLE);
                }
                noNetworkLayout.setVisibility(View.GONE);
            }
        }
    }




    /**
     * wap返回事件
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // Before a pay-success or book-success address, Back steps back in the page history.
            // When there is no history it does nothing, so the dialog stays open.
            if (!paySuccess) {
                if (userVideoInfo.getWebViewType() == 1) {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    }
                } else {
                    if (agentWeb != null) {
                        agentWeb.back();
                    }
                }
            } else {
                dismiss();
            }
            // Back is always consumed, so the dialog is never closed by the default Back handling;
            // after a successful payment it is closed by the explicit dismiss call.
            return true;
        }
        return false;
    }



    /**
     * Each navigation is intercepted, and the address decides whether to act natively or to load
     * it into the active web host.
     */
    WebViewClient webViewClient = new NBSWebViewClient(){

        // The newer callback forwards the address to the string version and returns true, so the
        // WebView never loads the request itself.
        @TargetApi(21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            if(request!=null && request.getUrl()!=null){
                String url = request.getUrl().toString();
                if(!TextUtils.isEmpty(url)){
                    shouldOverrideUrlLoading(webView,url);
                }
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("Pop_sellBook","url shou:"+url);
            try {
                // 解码后从url中取出json参数
                String urlStr = URLDecoder.decode(url.replace("%20", "\\+").replace(":", "%3A").replace("/", "%2F"), "utf-8");
                Log.e("Pop_sellBook","urlStr" + urlStr);
                // Any intercepted address without this path resets paySuccess, so only the latest
                // navigation counts for the Back key.
                if (urlStr.contains("/bookOrder/paySuccess")) {//支付成功回调
                    paySuccess = true;
                    refreshPurchaseStatus();
                } else {
                    paySuccess = false;
                }
                // The greedy pattern takes everything from the first opening brace to the last
                // closing brace as one JSON object.
                String regEx = "\\{.*\\}";
                Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(urlStr);
                if (m.find()) {
                    JSONObject jsonObject = JSON.parseObject(m.group());
                    // A payorder address with a non-empty orderId asks the pay presenter for that
                    // order's details; the id is kept in orderId for the result pages.
                    if (urlStr.contains("http://payorder")) {//支付订单
                        orderId = jsonObject.getString("orderId");
                        if (StringUtils.isNotEmpty(orderId)) {
                            payPresenter = new PayPresenter(activity);
                            payPresenter.findBookPayDetails(orderId, new PayDetailsCallBack() {
                                @Override
                                public void success(String signInfo) {
                                }

                                @Override
                                public void error(int errorCode) {
                                    // An error code of 0 loads a fixed app-scheme address back
                                    // into the page with errorcode=1; other codes do nothing.
                                    switch (errorCode) {
                                        case 0:
                                            loadUrl2("duiaapp://data2wap?roid=48&errorcode=1");
                                            break;
                                    }
                                }
                            });
                        }
                    } else if (urlStr.contains("http://comdetail/")) {//商品详情
                        // A product address acts only for logged-out users, where the user id is
                        // zero or below.
                        String comId = jsonObject.getString("comId");
                        if (StringUtils.isNotEmpty(comId) && (userVideoInfo.getUserId() <= 0)) {//用户未登录
                            Bundle bundle = new Bundle();
                            bundle.putString("task","finish");
                            // The commodity id is stored in preferences under videoBookComId
                            // before the login callback is started.
                            PrefUtils.putString(activity, "videoBookComId", comId);
                            AddVideoChecker.getInstance().handleCallback(activity, 1, null, null, "", 0, "");
                        }
                    } else if (urlStr.contains("http://booksuccess")){
                        // Requires a non-empty appType in the JSON; without it the address is
                        // ignored.
                        String appType = jsonObject.getString("appType");
                        if (StringUtils.isNotEmpty(appType)) {
                            // After the callback and the book event, the dialog is closed and the
                            // player activity is finished.
                            paySuccess = true;
                            AddVideoChecker.getInstance().handleCallback(activity, 13, null, null, null, userVideoInfo.skuId, null);
                            EventBus.getDefault().post(new VideoBookEvent(8));
                            SellBookDialog.this.dismiss();// 关闭弹窗
                            VideoPlayActivity.getInstance().finish();// 关闭播放页面
                        }
                    }
                } else {
                    // An address with no JSON object is loaded as received, undecoded, into the
                    // active web host.
                    loadUrl2(url);
                }
            } catch (Exception e) {
                // Decoding or JSON errors are logged, and because true is still returned, the
                // address is not loaded.
                Log.e("Pop_sellBook","e:"+e.toString());
            }
            // Returning true keeps the WebView from loading any address on its own; every load
            // goes through loadUrl2.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Makes the active host visible again, since a main-frame error hides it, and restarts
            // the progress bar at 0.
            if (userVideoInfo.getWebViewType() == 1) {
                webView.setVisibility(View.VISIBLE);
            } else {
                webContainer.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failed subresources also arrive here; only a failed main page hides the web view.
            if (request.isForMainFrame()) {
                view.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling the handler stops loading of any page whose certificate fails
            // verification.
            if(sslErrorHandler!=null){
                sslErrorHandler.cancel();
            }
        }
    };

    /**
     * Drives the progress bar from page progress and hides it when progress reaches 100.
     */
    private android.webkit.WebChromeClient chromeClient = new android.webkit.WebChromeClient(){

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            if(newProgress == 100){
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    /**
     * Empty title callback; received titles are not shown in titleView.
     */
    private ChromeClientCallbackManager.ReceivedTitleCallback titleCallback = new ChromeClientCallbackManager.ReceivedTitleCallback(){
        @Override
        public void onReceivedTitle(WebView webView, String title) {}
    };


    /**
     * Builds the two-entry attribute map sent with payment analytics events.
     */
    public Map<String,String> buildParams(String sku,String param){
        Map<String,String> map = new HashMap<>();
        map.put("sku",sku);
        map.put("param",param);
        return map;
    }



    /**
     * Builds the login-free shop address for one commodity id; any exception leaves and returns
     * the empty string.
     */
    public String buildWapUrl(String comId){
        String wapUrl = "";
        try {
            // Reads the user record again, so a login made while the dialog was open is reflected
            // in the address.
            userVideoInfo = LectureDbManager.getInstance().getUserVideoInfo(activity);
            int appType = AddVideoChecker.getInstance().getAppType(activity);
            VideoWapLoginFree videoWapLoginFree = new VideoWapLoginFree();
            videoWapLoginFree.setAppType(appType);
            videoWapLoginFree.setComId(comId);
            videoWapLoginFree.setXnNum(1);
            // A positive rskuId takes the place of skuId. Example: rskuId 0 and skuId 5 give sku
            // "5".
            if (userVideoInfo.getRskuId()>0) {
                videoWapLoginFree.setSku(String.valueOf(userVideoInfo.getRskuId()));
            } else {
                videoWapLoginFree.setSku(String.valueOf(userVideoInfo.getSkuId()));
            }
            wapUrl =   WapJumpUtils.getWapUrl(userVideoInfo.getUserId(), userVideoInfo.getPassword(),SharePreHelper.getExemptToken(), "43", videoWapLoginFree);
        } catch (Exception e){}
        return wapUrl;
    }


    /**
     * 打开支付成功页面
     */
    public void openPaySuccessPage(){
        // Logged-out users, with a user id of zero or below, are sent with user id 0 and an empty
        // password. orderId comes from the last payorder address or from getPayParams.
        String password = "";
        int userId = 0;
        if(userVideoInfo.getUserId()>0){
            userId = userVideoInfo.getUserId();
            password = userVideoInfo.getPassword();
        }
        VideoWapLoginFree videoWapLoginFree = new VideoWapLoginFree();
        videoWapLoginFree.setAppType(AddVideoChecker.getInstance().getAppType(activity));
        videoWapLoginFree.setOrderId(orderId);
        String url =  WapJumpUtils.getWapUrl(userId, password,SharePreHelper.getExemptToken(), "44", videoWapLoginFree);
        loadUrl2(url);
    }

    /**
     * 打开支付失败页面
     */
    public void openPayFailPage(){
        // Same credential rule as openPaySuccessPage, with a different page type for the failure
        // page.
        String password = "";
        int userId = 0;
        if(userVideoInfo.getUserId()>0){
            userId = userVideoInfo.getUserId();
            password = userVideoInfo.getPassword();
        }
        VideoWapLoginFree videoWapLoginFree = new VideoWapLoginFree();
        videoWapLoginFree.setAppType(AddVideoChecker.getInstance().getAppType(activity));
        videoWapLoginFree.setOrderId(orderId);
        String url =  WapJumpUtils.getWapUrl(userId, password,SharePreHelper.getExemptToken(), "45", videoWapLoginFree);
        loadUrl2(url);
    }


    /**
     * Sends the address to the host chosen by the web-view type; initViews must have run, since it
     * creates that host.
     */
    public void loadUrl2(String url){
        Log.e("Pop_sellBook","web_url"+url);
        if(userVideoInfo.getWebViewType() == 1){
            webView.loadUrl(url);
        }else{
            agentWeb.getLoader().loadUrl(url);
        }
    }


    /** The order to pay (the pay-result broadcast's bookComId), as Alipay takes it. */
    public String getPayParams(String outTradeNo) {
        // Example: "A1" stores A1 as orderId and returns "out_trade_no=A1".
        orderId = outTradeNo;
        return "out_trade_no=" + outTradeNo;
    }

    /** Pays the order through Alipay; its answer comes to the handler as message 1. */
    public void pay(final String orderInfo) {
        // PayTask.pay blocks until the payment finishes, so it runs on a new thread and hands its
        // result string back through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo, true);
                handler.obtainMessage(1, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Created again for each payorder address that carries an order id.
     */
    private PayPresenter payPresenter;
    /**
     * Created with the dialog on the thread that builds it and runs handleMessage there, so the
     * toasts and page loads stay on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    String result = ((String)msg.obj);
                    Result resultObj = new Result(result);
                    // Status 9000 opens the success page; 8000 shows only a toast; 6001 shows a
                    // toast and logs an analytics event; any other status logs an event and opens
                    // the failure page.
                    if(TextUtils.equals(resultObj.resultStatus,"9000")){
                        ToastUtils.showToast(activity,"支付成功",0);
                        openPaySuccessPage();
                    } else if(TextUtils.equals(resultObj.resultStatus,"8000")){
                        ToastUtils.showToast(activity,"支付结果确认中",0);
                    } else if(TextUtils.equals(resultObj.resultStatus,"6001")){
                        ToastUtils.showToast(activity,"支付取消",0);
                        MobclickAgent.onEvent(activity, "pay_exception", SellBookDialog.this.buildParams("支付宝支付", "支付取消"));
                    } else {
                        ToastUtils.showToast(activity,"支付失败",0);
                        MobclickAgent.onEvent(activity, "pay_exception", SellBookDialog.this.buildParams("支付宝支付", "支付失败"));
                        openPayFailPage();
                    }

                    break;
                // Message 2 shows a toast with the message object in its text.
                case 2:
                    ToastUtils.showToast(activity,"检查结果为："+msg.obj,0);
                    break;
            }
        }
    };

}
