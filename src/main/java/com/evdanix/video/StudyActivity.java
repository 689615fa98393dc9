/*
 * Hosts the course study screen: a two-tab pager with a video list and a lecture list, an
 * indicator line under the tabs, and a title bar with the course name and an offline entry.
 * onCreate reads share settings from online parameters into static fields, then loads the stored
 * user video info. Views, fragments and click handlers are set up only when that info exists. The
 * lecture fragment reports its item count so the lecture tab can be hidden, and the video fragment
 * reports the loaded course for the title. A static reference to the live instance stays reachable
 * through getInstance.
 */
package com.evdanix.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdanix.onlineconfig.manager.OnlineParamManager;
import com.evdanix.video.cache.NewCacheActivity;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.config.AppConfig;
import com.evdanix.video.db.LectureDbManager;
import com.evdanix.video.fragment.LectureFragment;
import com.evdanix.video.fragment.VideoFragment;
import com.evdanix.video.utils.AddVideoChecker;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.view.ScrollMyViewPager;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 课程学习页面
 */
public class StudyActivity extends FragmentActivity implements View.OnClickListener, VideoFragment.ChapterHost {
   //定义学习模块的textview，右侧图标iv_bar_right，讲义图标img1，返回按钮，更多按钮
    private TextView titleText, backTitle, rightText;
    private ImageView rightIcon, lectureIcon;
    private LinearLayout backLayout;
    private RelativeLayout moreLayout, studyTagLayout;
    //定义学习模块的课程视频分类，课程讲义分类布局文件
    private RelativeLayout videoTab, lectureTab;
    //定义课堂视频标题tv_video，定义课堂讲义标题tv_lecture;
    private TextView videoTabText, lectureTabText;
    //选项卡的图标下标线，一层定义ll_line布局;
    private LinearLayout indicatorLine;
    // 学习模块页面ViewPager布局，目的为了禁止左右滑动，这里用了一个自定义的MyViewPager来继承自ViewPager
    private ScrollMyViewPager viewPager;
    //屏幕宽度
    private int screenWidth;
    //选项卡宽度
    private int tabWidth;
    //声明初始位置标记和改变后的位置标记
    private int indicatorX, lastX;
    //当前所在页：0为视频，1为讲义
    private int currentPage;
    //声明是否正在滚动标记
    private boolean scrolling;
    //在这个页面，声明fragments集合来记录fragment，下面用fragmentAdapter作为ViewPager的适配器
    private ArrayList<Fragment> fragments;
    //视频fragment
    private VideoFragment videoFragment;
    //讲义fragment
    private LectureFragment lectureFragment;
    //定义FragmentAdapter
    TabPagerAdapter adapter;
    //课程名
    private String courseTitle;
    //课程分享开关配置
    public static String canShare = "";
    //声明静态的学习页面标记
    private static StudyActivity instance;
    //分享间隔（毫秒）
    public static long shareInterval = 0;
    //用户信息
    private UserVideoInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static reference is set first, so getInstance returns this screen while the rest of
        // onCreate runs.
        instance = this;
        setContentView(R.layout.activity_study);
        //从在线参数获取分享开关和分享间隔并解析
        canShare = OnlineParamManager.getInstance().getParam(this, "CAN_SHARE");
        String interval = OnlineParamManager.getInstance().getParam(this, "Share_Interval");
        // A null or empty parameter also leaves the interval at 0. The trimmed text must be a
        // whole number, so "1.5" gives 0 as well. Both statics are overwritten on every onCreate.
        if (interval != null && !"".equals(interval)) {
            // In environment 1 the interval is read as hours, otherwise as minutes. For example,
            // "2" gives 7,200,000 ms in environment 1 and 120,000 ms otherwise. A non-numeric
            // value gives an interval of 0.
            try {
                if (AppConfig.environment == 1) {
                    shareInterval = Long.parseLong(interval.trim())*60*60*1000;
                }else {
                    shareInterval = Long.parseLong(interval.trim())*60*1000;
                }
            } catch (NumberFormatException e) {
                shareInterval = 0;
            }
        }else {
            shareInterval = 0;
        }

        // Runs after setContentView, because initViews looks up views in that layout.
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference is cleared only while it still points here. A newer study screen
        // created before this one is destroyed therefore keeps its entry.
        if (instance == this) {
            instance = null;
        }
        // Both fragments exist only if initFragments ran, which needs user info. Without it, the
        // loading dismissals are skipped.
        if (videoFragment != null && lectureFragment != null) {
            videoFragment.dismissLoading();
            lectureFragment.dismissLoading();
        }
    }

    public void loadUserInfo() {
        //获取用户信息，如果不为null，初始化视图和点击事件
        userInfo = LectureDbManager.getInstance().getUserVideoInfo(this);
        // With no stored user info the screen stays a bare layout with no fragments, tabs or click
        // handlers. initViews must come first because the other two calls use the views it finds.
        if (userInfo != null) {
            initViews();
            showOfflineMode();
            bindClicks();
        }
    }


    //Umeng统计页面启动
    @Override
    protected void onResume() {
        //调用父类进入页面后的生命周期事件
        super.onResume();
        // The page name here matches the one in onPause, so start and end pair up as one analytics
        // page session.
        MobclickAgent.onPageStart("StudyActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    //Umeng统计页面关闭
    protected void onPause() {
        //调用父类离开页面时的生命周期事件
        super.onPause();
        MobclickAgent.onPageEnd("StudyActivity");
        MobclickAgent.onPause(this);
    }

    //  初始化页面视图
    public void initViews() {
        //获取学习模块标签布局
        studyTagLayout = (RelativeLayout) findViewById(R.id.rl_study_tag);
        //获取学习模块的标题
        titleText = (TextView) findViewById(R.id.bar_title);
        //获取返回文字
        backTitle = (TextView) findViewById(R.id.back_title);
        //获取右侧离线按钮tv_bar_right
        rightText = (TextView) findViewById(R.id.tv_bar_right);
        //获取右侧图标iv_bar_right
        rightIcon = (ImageView) findViewById(R.id.iv_bar_right);
        //获取学习模块讲义标题图标img1
        lectureIcon = (ImageView) findViewById(R.id.img1);
        //获取学习模块返回按钮
        backLayout = (LinearLayout) findViewById(R.id.action_bar_back);
        //获取更多按钮rl_more
        moreLayout = (RelativeLayout) findViewById(R.id.rl_more);
        //获取课堂视频标题tv_video
        videoTabText = (TextView) findViewById(R.id.tv_video);
        //获取课堂讲义标题tv_lecture;
        lectureTabText = (TextView) findViewById(R.id.tv_lecture);
        //获取课程视频分类rl_layout_video
        videoTab = (RelativeLayout) findViewById(R.id.rl_layout_video);
        //获取课程讲义分类rl_layout_lecture
        lectureTab = (RelativeLayout) findViewById(R.id.rl_layout_lecture);
        //获取ViewPager布局
        viewPager = (ScrollMyViewPager) findViewById(R.id.viewPager);
        //获取屏幕宽度
        screenWidth = NetworkUtils2.getScreenWidth(this);
        //获取ll_line布局，用来标记选项卡的变化
        indicatorLine = (LinearLayout) findViewById(R.id.ll_line);
        //计算选项卡的宽度
        tabWidth = (int) (screenWidth / 2.0);
        //设置指示线的宽度为选项卡宽度
        ViewGroup.LayoutParams params = indicatorLine.getLayoutParams();
        // The indicator line is one tab wide: half the screen with the fraction dropped, so a
        // 1081-pixel screen gives 540.
        params.width = tabWidth;
        indicatorLine.setLayoutParams(params);
        //初始化fragment
        initFragments();
        if (userInfo != null) {
            // VIP users lose the more button; everyone else keeps it.
            if (userInfo.isVipUser()) {
                moreLayout.setVisibility(View.GONE);
            }
        }
        //按应用类型隐藏学习标签
        if (AddVideoChecker.getInstance().isLectureHidden(this)) {
            // When lectures are hidden the whole tab strip goes too, matching initFragments, which
            // then adds only the video page.
            studyTagLayout.setVisibility(View.GONE);
        }

    }

    //请求码为1时交给视频fragment处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is forwarded. This relies on videoFragment having been created in
        // initFragments.
        if (requestCode == 1) {
            videoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initFragments() {
        //实例化一个ArrayList，用来存放(记录)所有的fragment
        fragments = new ArrayList<>();
        //实例化一个videoFragment对象，加载课程视频列表
        videoFragment = new VideoFragment();
        //将VideoFragment加入到fragments的集合中
        fragments.add(videoFragment);
        //实例化一个LectureFragment对象，加载课程讲义列表
        lectureFragment = new LectureFragment();
        //按应用类型决定是否添加讲义fragment
        if (!AddVideoChecker.getInstance().isLectureHidden(this)) {
            // The lecture fragment is always created so the count listener below can be attached.
            // It becomes a pager page only when lectures are not hidden, so position 1 exists only
            // in that case.
            fragments.add(lectureFragment);
        }
        // The lecture tab starts visible and setScanScroll gets true. The count listener below may
        // undo both once the lecture list reports its size.
        viewPager.setScanScroll(true);
        lectureTab.setVisibility(View.VISIBLE);
        lectureIcon.setVisibility(View.VISIBLE);
        //初始化Tab滑动适配器
        adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        //课程切换时更新标题
        videoFragment.setCourseListener(new VideoFragment.CourseListener() {

            @Override
            public void onCourseLoaded(Video.Course course) {
                //当视频被点击的时候，更新界面展示数据
                titleText.setText(course.getTitle());
            }
        });
        lectureFragment.setCountListener(new LectureFragment.LectureCountListener() {

            @Override
            public void onCountChanged(int count) {
                // A count of zero or less hides the lecture tab and its icon and passes false to
                // setScanScroll. A positive count restores both and the video tab color.
                if (count > 0) {
                    //显示讲义选项卡
                    viewPager.setScanScroll(true);
                    lectureTab.setVisibility(View.VISIBLE);
                    lectureIcon.setVisibility(View.VISIBLE);
                    videoTabText.setTextColor(getResources().getColor(R.color.textcolour_tab));
                } else {
                    //隐藏讲义选项卡
                    viewPager.setScanScroll(false);
                    lectureTab.setVisibility(View.GONE);
                    lectureIcon.setVisibility(View.GONE);
                }

            }
        });
        //设置课程视频列表ViewPager适配器
        viewPager.setAdapter(adapter);
        //将fragments集合交给适配器
        adapter.setFragments(fragments);
        //为ViewPager添加改变事件
        viewPager.setOnPageChangeListener(new PageChangeListener());
        //默认显示第一页
        viewPager.setCurrentItem(0);
        // Page 0 is selected by default. The video tab color is set directly, since setting the
        // pager to its current item may not fire onPageSelected.
        videoTabText.setTextColor(getResources().getColor(R.color.textcolour_tab));
    }

    //展示离线模式
    public void showOfflineMode() {
        rightIcon.setVisibility(View.GONE);
        // The back label becomes blank spaces, and the right bar text becomes the offline button
        // that onClick routes to the cache screen.
        backTitle.setText("  ");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("离线");
        if (!TextUtils.isEmpty(courseTitle)) {
            titleText.setText(courseTitle);
        }
    }
    //点击事件绑定listener
    public void bindClicks() {
        // Every listener is this activity, and onClick tells the views apart by id.
        backLayout.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        lectureTab.setOnClickListener(this);
        rightText.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
    }

    @Override
    public void onChaptersChanged() {
        // Required by VideoFragment.ChapterHost; here it only writes a log line.
        LogUtils.i("回调执行");
    }

    //视图的各种点击事件
    @Override
    public void onClick(View v) {
        // userInfo is non-null here, because these handlers are bound only when user info was
        // found.
        if (v.getId() == R.id.rl_more) {
            //我的更多
            AddVideoChecker.getInstance().handleCallback(this, 2,
                    null, null, AppConfig.moreTag, userInfo.getSkuId(), null);
        } else if (v.getId() == R.id.action_bar_back) {
            finish();
        } else if (v.getId() == R.id.rl_layout_video) {
            MobclickAgent.onEvent(getInstance(), "screen", "首页-轮播视频-视频"); //自定义事件
            // Moving the pager runs PageChangeListener, which slides the indicator and recolors
            // the tabs.
            viewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.rl_layout_lecture) {
            MobclickAgent.onEvent(getInstance(), "handout", "首页-轮播视频-讲义"); //自定义事件
            viewPager.setCurrentItem(1);
        } else if (v.getId() == R.id.tv_bar_right) {
            MobclickAgent.onEvent(getInstance(), "offline", "首页-轮播视频-离线"); //自定义事件
            startActivity(new Intent(this, NewCacheActivity.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键时关闭当前页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the screen directly, and returning true stops the default back
            // handling from running as well.
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //自定义监听器
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // The indicator is moved with zero-length translate animations that keep their end
            // state, so its drawn offset follows the tabs while its layout position stays put.
            // With 540-pixel tabs, selecting page 1 moves it from indicatorX to 540.
            Animation translateAnimation = new TranslateAnimation(indicatorX, tabWidth * position, 0, 0);
            // lastX and currentPage record where the line now sits. onPageScrolled and
            // onPageScrollStateChanged start from these values.
            lastX = tabWidth * position;
            currentPage = position;
            if (translateAnimation != null) {
                translateAnimation.setFillAfter(true);
                translateAnimation.setDuration(0);
                indicatorLine.startAnimation(translateAnimation);
            }
            // Only pages 0 and 1 are recolored: the selected tab's text takes the active color and
            // the other turns gray.
            if (position == 0) {
                videoTabText.setTextColor(getResources().getColor(R.color.textcolour_tab));
                lectureTabText.setTextColor(getResources().getColor(R.color.text_gray));
            } else if (position == 1) {
                lectureTabText.setTextColor(getResources().getColor(R.color.textcolour_tab));
                videoTabText.setTextColor(getResources().getColor(R.color.text_gray));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // 非自动滑动时，指示线跟随页面移动
            if (!scrolling) {
                // Dragging forward from the current page: on page 0 with 540-pixel tabs and offset
                // 0.25, indicatorX becomes 0 + 135 = 135.
                if (currentPage == position) {
                    indicatorX = tabWidth * currentPage + (int) (tabWidth * positionOffset);
                }
                // Dragging back reports a position one below currentPage. From page 1 with
                // position 0 and offset 0.75, indicatorX becomes 540 - 135 = 405.
                if (currentPage == position + 1) {
                    indicatorX = tabWidth * currentPage - (int) (tabWidth * (1 - positionOffset));
                }
                // 计算拉动后的位置
                Animation animation = new TranslateAnimation(lastX, indicatorX, 0, 0);
                animation.setFillAfter(true); //停在结束位置
                animation.setDuration(0);
                indicatorLine.startAnimation(animation); //开始动画
                lastX = indicatorX;
            }
        }

        /**
         * States 1 and 2 are ViewPager's dragging and settling states. scrolling is true only
         * while the pager settles after release, and during that time onPageScrolled leaves the
         * line alone.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            // 当滑动状态改变时调用
            if (state == 1) {
                //手势拖动开始
                scrolling = false;
            } else if (state == 2) {
                //松手后自动滑动
                scrolling = true;
                lastX = tabWidth * currentPage; //记录滑动的起始位置
                // If the release did not change the page, the line snaps back to its own tab over
                // 1 ms and indicatorX is reset. When the page does change, onPageSelected moves
                // the line instead.
                if (viewPager.getCurrentItem() == currentPage) {
                    //仍停留在当前页，指示线回到原位
                    indicatorLine.clearAnimation();
                    Animation translateAnimation = new TranslateAnimation(indicatorX, tabWidth * currentPage, 0, 0);
                    translateAnimation.setFillAfter(true); //停在结束位置
                    translateAnimation.setDuration(1);
                    indicatorLine.startAnimation(translateAnimation);
                    indicatorX = tabWidth * currentPage;
                }
            }
        }
    }

    /**
     * Serves pages straight from the fragment list it holds, and getCount is that list's size.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> mfragmentList;
        private FragmentManager manager;

        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            manager = fm;
            this.mfragmentList = fragments;
        }

        @Override
        public int getCount() {
            return mfragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mfragmentList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so a list passed to setFragments is shown fresh.
            return POSITION_NONE;
        }

        public void setFragments(ArrayList<Fragment> fragments) {
            if (this.mfragmentList != null) {
                // Every fragment of the held list is removed in one transaction, and
                // executePendingTransactions runs it at once, so the manager no longer holds them
                // when the pager asks for pages. initFragments passes the same list the adapter
                // was built with, so that list is kept and only the refresh follows.
                FragmentTransaction ft = manager.beginTransaction();
                for (Fragment f : this.mfragmentList) {
                    ft.remove(f);
                }
                ft.commit();
                manager.executePendingTransactions();
            }
            this.mfragmentList = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    /**
     * Returns the most recently created StudyActivity, or null when none is alive.
     */
    public static StudyActivity getInstance() {
        return instance;
    }

}
