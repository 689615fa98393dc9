/*
 * Shows a web page in an embedded WebView, loading the URL passed in the "qqUrl" intent extra and
 * titling the bar with that page's own title. initResources supplies the context and URL that
 * initData and the retry button read, so it must run before them. When a load fails, the
 * no-network layout replaces the WebView and a local blank page is loaded. The retry button
 * reloads the original URL only when a network is available. The WebView's resume, pause and
 * destroy calls follow the activity lifecycle.
 */
package com.evdanix.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdanix.video.base.BaseActivity;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class QQChatActivity extends BaseActivity {

	private LinearLayout backLayout;
	private TextView titleText,rightText;
	private ImageView rightIcon;
	private WebView webView;
	private RelativeLayout rightLayout,noNetworkLayout;
	private Context context;
	private String url;
	private Button retryButton;
	
	@Override
	public void initLayout() {
		setContentView(R.layout.activity_qqchat);
	}
	
	@Override
	public void initViews() {
		webView=(WebView) findViewById(R.id.web_qqchat);
		rightIcon=(ImageView) findViewById(R.id.iv_bar_right);
		titleText=(TextView) findViewById(R.id.bar_title);
		rightText=(TextView) findViewById(R.id.tv_bar_right);
		backLayout=(LinearLayout) findViewById(R.id.action_bar_back);
		rightLayout=(RelativeLayout) findViewById(R.id.rl_right);
		// The right-hand bar text and its container are both hidden, so the bar shows only the
		// back button and the title.
		rightText.setVisibility(View.GONE);
		retryButton=(Button) findViewById(R.id.againbutton);
		noNetworkLayout=(RelativeLayout) findViewById(R.id.nonetwork_layout);
		rightLayout.setVisibility(View.GONE);
	}

	@Override
	public void afterInit() {
		//绑定点击事件
		backLayout.setOnClickListener(this);
		//网络不好情况下重新加载按钮
		retryButton.setOnClickListener(this);
		//重新连接按钮
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// context and url are assigned in initResources; the retry reuses the URL passed in the
				// "qqUrl" extra.
				if(NetworkUtils2.isNetworkAvailable(context)){
					noNetworkLayout.setVisibility(View.GONE);
					webView.loadUrl(url);
				}else{
					ToastUtils.showToast(context,getResources().getString(R.string.ssx_no_net),0);
				}
			}
		});
	}
	
	@Override
	public void initData() {
		WebChromeClient wvcc=new WebChromeClient();
		webView.setWebChromeClient(wvcc);
		//开启javascript支持
		webView.getSettings().setJavaScriptEnabled(true);
		//开启文件权限
		webView.getSettings().setAllowFileAccess(true);
		//设置加载式样
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		//设置渲染优先级
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		//有网络时按默认方式加载，无网络时优先使用缓存
		if(NetworkUtils2.isNetworkAvailable(context)){
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}else{
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The title comes from the WebView rather than a fixed string. After an error it
				// is the title of the local blank page.
				titleText.setText(webView.getTitle());
				dismissLoading();
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoadingText(null);
				// Loading the local blank page in onReceivedError also triggers this callback.
				// Skipping that URL keeps the WebView hidden behind the no-network layout.
				if (!"file:///android_asset/empty_html.html".equals(url)) {
					webView.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				noNetworkLayout.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				// The blank page replaces the failed content, so the view stays empty until a
				// retry succeeds.
				webView.loadUrl("file:///android_asset/empty_html.html");
			}
		});
	}
	
	
	@Override
	public void initResources() {
		context=this;
		url=getIntent().getStringExtra("qqUrl");
	}

	@Override
	public void onClick(View view) {
		//返回
		if(view.getId()==R.id.action_bar_back){
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		MobclickAgent.onPageStart("WebTeacherActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd("WebTeacherActivity");
        MobclickAgent.onPause(this);
        webView.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
		webView=null;
	}

}
