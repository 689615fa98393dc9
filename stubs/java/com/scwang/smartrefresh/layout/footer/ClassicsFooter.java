/**
 * Stand-in for SmartRefreshLayout (not served): the classic footer, a status text with a
 * spinner while loading, or the no-more-data text once loading has ended for good.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

/**
 * Picks one fixed status text per refresh state and passes true to showStatus only while Loading;
 * after setNoMoreData(true), state changes are ignored until setNoMoreData(false) restores the
 * pull text.
 */
public class ClassicsFooter extends InternalClassics<ClassicsFooter> implements RefreshFooter {

    private static final String PULLING = "上拉加载更多";
    private static final String RELEASE = "释放立即加载";
    private static final String LOADING = "正在加载...";
    private static final String FINISH = "加载完成";
    private static final String NOTHING = "没有更多数据了";

    private boolean noMoreData;

    public ClassicsFooter(Context context) {
        super(context, 50);
        showStatus(PULLING, false);
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        showStatus(noMoreData ? NOTHING : PULLING, false);
        return true;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (noMoreData) {
            return;
        }
        switch (newState) {
            case ReleaseToLoad:
                showStatus(RELEASE, false);
                break;
            case Loading:
                showStatus(LOADING, true);
                break;
            case LoadFinish:
                showStatus(FINISH, false);
                break;
            case None:
            case PullUpToLoad:
                showStatus(PULLING, false);
                break;
            default:
                break;
        }
    }
}
