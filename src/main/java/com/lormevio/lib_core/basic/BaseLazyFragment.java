/*
 * Lazily loads fragment data and reports visibility changes, whether the visible hint arrives
 * before or after the view exists. Whichever runs while the view exists and the fragment is
 * visible, setUserVisibleHint or onViewCreated, calls loadData once and then
 * onVisibilityChanged(true). A later hide reports false only after a true was sent. resetState in
 * onCreate and onDestroy rearms the one-time load.
 */
package com.lormevio.lib_core.basic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.trello.rxlifecycle2.components.support.RxFragment;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseLazyFragment extends RxFragment {


    /**
     * First view passed to onViewCreated; it stays null until then, so setUserVisibleHint ignores
     * hints that arrive before the view exists.
     */
    private View rootView;

    //控制只加载一次数据
    private boolean needsLazyLoad;
    //控制只执行一次可视状态变化
    private boolean loaded;

    //是否复用控制使用 rootView
    private boolean useCachedView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView != null) {
            if (needsLazyLoad && isVisibleToUser) {
                loadData();
                needsLazyLoad = false;
            }
            if (isVisibleToUser) {
                //当前view可见状态发生改变
                onVisibilityChanged(true);
                loaded = true;
            } else {
                // Sends a hide notification only if a show was reported first, so repeated false
                // hints send nothing.
                if (loaded) {
                    loaded = false;
                    //当前view可见状态发生改变
                    onVisibilityChanged(false);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = view;
            // Covers a visible hint that came before the view existed and was ignored by
            // setUserVisibleHint.
            if (getUserVisibleHint()) {
                if (needsLazyLoad) {
                    loadData();
                    needsLazyLoad = false;
                }
                onVisibilityChanged(true);
                loaded = true;
            }
        }
        // resetState sets useCachedView to true and nothing here clears it, so the superclass
        // receives the first stored view.
        super.onViewCreated(useCachedView ? rootView : view, savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        resetState();
    }

    private void resetState() {
        needsLazyLoad = true;
        loaded = false;
        rootView = null;
        useCachedView = true;
    }

    /**
     * 当前View可见状态发生改变
     */
    protected abstract void onVisibilityChanged(boolean isVisibleToUser);

    /**
     * 首次加载数据
     */
    protected abstract void loadData();

    protected abstract void initData();
}
