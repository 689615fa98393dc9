/**
 * Stand-in for SmartRefreshLayout (not served): a header, shown above the content while it is
 * pulled down and while it refreshes.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
