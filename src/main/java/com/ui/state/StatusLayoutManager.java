package com.ui.state;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.view.ViewCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts a content view and its status pages (progress, empty, error, no network) into one root
 * layout and shows one of them at a time. A page is inflated the first time it is shown; its retry
 * view, if it has one, calls the OnRetryListener.
 */
public class StatusLayoutManager {

    private final Context context;
    private final FrameLayout rootLayout;
    private final View contentView;
    private final int progressLayoutId;
    private final int emptyLayoutId;
    private final int noNetworkLayoutId;
    private final int errorLayoutId;
    private final int retryViewId;
    private final OnRetryListener onRetryListener;
    /**
     * Inflated pages by layout id.
     */
    private final SparseArray<View> pages = new SparseArray<>();

    // Applied to the status pages only, never to the content view.
    private float pageAlpha = 1f;
    private float pageElevation = 0f;
    private int pageTopOffset = 0;

    private StatusLayoutManager(Builder builder) {
        context = builder.context;
        contentView = builder.contentView;
        progressLayoutId = builder.progressLayoutId;
        emptyLayoutId = builder.emptyLayoutId;
        noNetworkLayoutId = builder.noNetworkLayoutId;
        errorLayoutId = builder.errorLayoutId;
        retryViewId = builder.retryViewId;
        onRetryListener = builder.onRetryListener;

        rootLayout = new FrameLayout(context);
        rootLayout.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The layout to put on screen in place of the content view.
     */
    public View getRootLayout() {
        return rootLayout;
    }

    public void showContent() {
        hidePages();
        contentView.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        showPage(progressLayoutId);
    }

    public void showEmpty() {
        showPage(emptyLayoutId);
    }

    public void showError() {
        showPage(errorLayoutId);
    }

    public void showNoNetwork() {
        showPage(noNetworkLayoutId);
    }

    /**
     * Alpha of the status pages, shown or not yet inflated; the content view keeps its own.
     */
    public void setAlpha(float alpha) {
        pageAlpha = alpha;
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).setAlpha(alpha);
        }
    }

    /**
     * Elevation of the status pages, in px.
     */
    public void setElevation(float elevation) {
        pageElevation = elevation;
        for (int i = 0; i < pages.size(); i++) {
            ViewCompat.setElevation(pages.valueAt(i), elevation);
        }
    }

    /**
     * Space in px kept free above the status pages.
     */
    public void setTopOffset(float offset) {
        pageTopOffset = (int) offset;
        for (int i = 0; i < pages.size(); i++) {
            placePage(pages.valueAt(i));
        }
    }

    // The name some screens use for setTopOffset.
    public void setOffset(float offset) {
        setTopOffset(offset);
    }

    /**
     * A layout id of 0 shows nothing but still hides the content, as the state asks.
     */
    private void showPage(@LayoutRes int layoutId) {
        hidePages();
        contentView.setVisibility(View.INVISIBLE);
        if (layoutId == 0) {
            return;
        }
        View page = pages.get(layoutId);
        if (page == null) {
            page = inflatePage(layoutId);
        }
        page.setVisibility(View.VISIBLE);
    }

    private View inflatePage(@LayoutRes int layoutId) {
        View page = LayoutInflater.from(context).inflate(layoutId, rootLayout, false);
        page.setAlpha(pageAlpha);
        ViewCompat.setElevation(page, pageElevation);
        if (retryViewId != 0) {
            View retryView = page.findViewById(retryViewId);
            if (retryView != null) {
                retryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onRetryListener != null) {
                            onRetryListener.onRetry();
                        }
                    }
                });
            }
        }
        rootLayout.addView(page);
        placePage(page);
        pages.put(layoutId, page);
        return page;
    }

    private void placePage(View page) {
        ViewGroup.LayoutParams params = page.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = pageTopOffset;
            page.setLayoutParams(params);
        }
    }

    private void hidePages() {
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).setVisibility(View.GONE);
        }
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        private int progressLayoutId;
        private int emptyLayoutId;
        private int noNetworkLayoutId;
        private int errorLayoutId;
        private int retryViewId;
        private OnRetryListener onRetryListener;

        private Builder(Context context) {
            this.context = context;
        }

        public static Builder newBuilder(Context context) {
            return new Builder(context);
        }

        public Builder contentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder progressLayoutId(@LayoutRes int layoutId) {
            this.progressLayoutId = layoutId;
            return this;
        }

        public Builder emptyLayoutId(@LayoutRes int layoutId) {
            this.emptyLayoutId = layoutId;
            return this;
        }

        public Builder noNetworkLayoutId(@LayoutRes int layoutId) {
            this.noNetworkLayoutId = layoutId;
            return this;
        }

        public Builder errorLayoutId(@LayoutRes int layoutId) {
            this.errorLayoutId = layoutId;
            return this;
        }

        /**
         * The view in any status page that retries when clicked.
         */
        public Builder retryViewId(@IdRes int viewId) {
            this.retryViewId = viewId;
            return this;
        }

        public Builder onRetryListener(OnRetryListener listener) {
            this.onRetryListener = listener;
            return this;
        }

        /**
         * The content view is required; it starts visible, with no status page shown.
         */
        public StatusLayoutManager build() {
            if (contentView == null) {
                throw new IllegalArgumentException("contentView is required");
            }
            return new StatusLayoutManager(this);
        }
    }
}
