/**
 * Stand-in for SmartRefreshLayout (not served): a footer, shown below the content while it is
 * pulled up and while it loads more.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {

    /** Shows (or stops showing) that there is no more data; true if the footer shows it. */
    boolean setNoMoreData(boolean noMoreData);
}
