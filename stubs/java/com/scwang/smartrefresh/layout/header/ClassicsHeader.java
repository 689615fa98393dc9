/**
 * Stand-in for SmartRefreshLayout (not served): the classic header, a status text with a
 * spinner while refreshing.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

public class ClassicsHeader extends InternalClassics<ClassicsHeader> implements RefreshHeader {

    private static final String PULLING = "下拉可以刷新";
    private static final String RELEASE = "释放立即刷新";
    private static final String REFRESHING = "正在刷新...";
    private static final String FINISH = "刷新完成";

    /**
     * This stub's classic header shows a single status line. The library's classic header adds a
     * second line with the last update time.
     */
    public ClassicsHeader(Context context) {
        super(context, 60);
        showStatus(PULLING, false);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case ReleaseToRefresh:
                showStatus(RELEASE, false);
                break;
            case Refreshing:
                showStatus(REFRESHING, true);
                break;
            case RefreshFinish:
                showStatus(FINISH, false);
                break;
            case None:
            case PullDownToRefresh:
                showStatus(PULLING, false);
                break;
            default:
                break;
        }
    }
}
