/*
 * Shows one chapter's lecture as a web page. The lecture bean from the intent supplies the course
 * and chapter ids, which are appended to an environment-specific detail URL loaded in a WebView. A
 * load error swaps the WebView for a no-network layout, and tapping that layout or its retry
 * button reloads the same URL when a network is available. A load with no reported error marks the
 * lecture read in the local database. The right bar button opens video playback for the chapter
 * from cached course and lecture data.
 */
package com.evdanix.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.evdanix.video.base.BaseActivity;
import com.evdanix.video.bean.ChaptersLecture;
import com.evdanix.video.bean.Video;
import com.evdanix.video.config.AppConfig;
import com.evdanix.onlineconfig.util.FileCache;
import com.evdanix.video.db.LectureDao;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.utils.ActivityLauncher;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.utils.ToastUtils;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 讲义网页界面
 */
public class WebLectureActivity extends BaseActivity {

    private LinearLayout backLayout;
    private TextView titleText, rightText;
    private ImageView rightIcon;
    private WebView webView;
    private RelativeLayout noNetworkLayout;
    private Button retryButton;
    /**
     * Passed as the context from the WebView callbacks and the click handler.
     */
    private WebLectureActivity self;
    private FileCache helper;

    private String lectureUrl = "";

    /**
     * Reset when each page load starts and set on any reported error. onPageFinished reads it to
     * decide whether to mark the lecture read.
     */
    private boolean loadFailed;

    private List<Video.Chapters> chapters = new ArrayList<Video.Chapters>();

    private int clickPosition;
    /**
     * 本章课程名称
     */
    private String chapterName;
    private ChaptersLecture lecture;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_web_lecture);
        self = this;
    }

    @Override
    public void initResources() {
        //获取一些属性值
        Intent intent = getIntent();
        clickPosition = intent.getIntExtra("click_position", 1);
        chapterName = intent.getStringExtra("chapterName");
        // lecture is null when the extra is missing, and initData then finishes the screen.
        lecture = (ChaptersLecture) intent.getSerializableExtra("bean");
        helper = FileCache.open(this, "MyACache");
    }

    @Override
    public void initViews() {
        rightIcon = (ImageView) findViewById(R.id.iv_bar_right);
        titleText = (TextView) findViewById(R.id.bar_title);
        // The title is capped at eight ems on a single line and cut with a trailing ellipsis.
        titleText.setMaxEms(8);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        rightText = (TextView) findViewById(R.id.tv_bar_right);
        backLayout = (LinearLayout) findViewById(R.id.action_bar_back);

        retryButton = (Button) findViewById(R.id.againbutton);
        webView = (WebView) findViewById(R.id.webView);

        noNetworkLayout = (RelativeLayout) findViewById(R.id.nonetwork_layout);
    }

    @Override
    public void initData() {
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("本章课程");

        // The fallback title shows only briefly, because a null lecture closes the screen a few
        // lines below.
        titleText.setText(lecture == null ? "讲义" : lecture.getChapterName());

        rightIcon.setVisibility(View.GONE);

        String url = "";
        // Environments 2 and 3 each get their own host. 1 and any other value share the first
        // host.
        switch (AppConfig.environment) {
            case 1:
                url = "http://api.videoapp.example/appLectureWap/onAppLectureDetail?";
                break;
            case 2:
                url = "http://api.rd.videoapp.example/appLectureWap/onAppLectureDetail?";
                break;
            case 3:
                url = "http://api.test.videoapp.example/appLectureWap/onAppLectureDetail?";
                break;
            default:
                url = "http://api.videoapp.example/appLectureWap/onAppLectureDetail?";
                break;
        }
        // This check comes after the bar setup but before the URL is built, so no load starts
        // without a lecture.
        if (lecture == null) {
            finish();
            return;
        }
        // For courseId 12 and lecture id 34 the query becomes courseId=12&chapterId=34. lectureUrl
        // is kept so a retry reloads the same page.
        lectureUrl = url + "courseId=" + lecture.getCourseId()
                + "&chapterId=" + lecture.getId();

        LogUtils.e("NewlecturePager------lecturePath:" + lectureUrl);

        loadWebPage(lectureUrl);
    }


    @Override
    public void afterInit() {
        //绑定点击事件
        noNetworkLayout.setOnClickListener(this);
        // The whole no-network layout is clickable, not just its button, and both go to the same
        // retry branch in onClick.
        retryButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        //返回
        if (v.getId() == R.id.action_bar_back) {
            finish();
        } else if (v.getId() == R.id.tv_bar_right) {
            // The course is looked up in the cache by dicCodeId and course id. The first cached
            // lecture of this chapter is passed on, or null when there is none.
            Video.Course course = LectureCache.getInstance().getCourse(this, lecture.getDicCodeId(),
                    lecture.getCourseId());
            ArrayList<Video.Lecture> lectures = LectureCache.getInstance().getLectures(this,
                    lecture.getId());
            // The chapter's own id is handed to the player as the content id.
            int contentId = lecture.getId();
            Video.Lecture mLecture = null;
            if (lectures != null && lectures.size() > 0) {
                mLecture = lectures.get(0);
            }
            ActivityLauncher.startVideoPlay(
                this, VideoPlayActivity.class, course, contentId, mLecture,
                chapterName, 0L);
        } else if (v.getId() == R.id.againbutton
            || v.getId() == R.id.nonetwork_layout) {
            // The retry only reloads the URL; the cache mode set in loadWebPage stays as it was.
            if (NetworkUtils2.isNetworkAvailable((Context) self)) {
                noNetworkLayout.setVisibility(View.GONE);
                webView.loadUrl(lectureUrl);
            } else {
                ToastUtils.showToast(self, getResources().getString(
                    R.string.ssx_no_net), Toast.LENGTH_SHORT);
            }
        }
    }


    /**
     * @Description: 加载网页
     */
    private void loadWebPage(String url) {
        WebChromeClient wvcc = new WebChromeClient();
        webView.setWebChromeClient(wvcc);
        // 开启javascript支持
        webView.getSettings().setJavaScriptEnabled(true);
        // 开启文件权限
        webView.getSettings().setAllowFileAccess(true);
        // 设置加载式样
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // 设置适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        // 设置渲染优先级
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 有网络时按默认方式加载，无网络时优先使用缓存
        if (NetworkUtils2.isNetworkAvailable((Context) self)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.loadUrl(url);
        // This client's callbacks drive the loading dialog and the error layout for this load and
        // for every reload, retries included.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                LogUtils.e("WebTeacherActivity-----onPageFinished");
                // The lecture is marked read every time a page in this WebView finishes loading
                // without an error, including after a retry.
                if (!loadFailed) {
                    LectureDao.getInstance().updateLectureRead(self,
                            lecture.getId());
                }
                dismissLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.e("WebTeacherActivity-----onPageStarted");
                // Each new load starts as not failed and makes the WebView visible again, undoing
                // the hide done in onReceivedError.
                loadFailed = false;
                showLoading();
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.e("WebTeacherActivity-----onReceivedError:"
                        + description + "," + failingUrl);
                // Setting the flag keeps a load with a reported error from being counted as
                // reading the lecture.
                loadFailed = true;
                dismissLoading();
                noNetworkLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // webView is set to null in onDestroy, so resume and pause check it first.
        if (webView != null) {
            webView.onResume();
        }
        MobclickAgent.onPageStart("WebLectureActivity"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WebLectureActivity");
        MobclickAgent.onPause(this);
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after destroy keeps later code from using the destroyed WebView,
        // which is why onResume and onPause test for null.
        webView.destroy();
        webView = null;
    }

}
