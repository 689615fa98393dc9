/**
 * Stand-in for SmartRefreshLayout (not served): a container for one content view that refreshes
 * when the content, already at its top, is pulled down past the header's height, and loads more
 * when the content, already at its end, is pulled up past the footer's height (or, with auto
 * load-more, as soon as it is scrolled to its end). The header and footer come from the default
 * creators (classic ones when none is set) and ride along with the content while it is pulled.
 */
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** Finger travel to content travel. */
    private static final float DRAG_RATE = 0.5f;
    /** How far past its own height the header or footer can be pulled. */
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final long ANIMATION_DURATION = 250L;
    /** How long a refresh or load without a listener lasts. */
    private static final long NO_LISTENER_DURATION = 3000L;

    private static volatile DefaultRefreshHeaderCreator headerCreator;
    private static volatile DefaultRefreshFooterCreator footerCreator;

    private View content;
    private RefreshHeader header;
    private RefreshFooter footer;
    private int[] primaryColors;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean manualLoadMore = false;
    private boolean enableAutoLoadMore = true;
    private boolean noMoreData = false;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private RefreshState state = RefreshState.None;
    /** Current offset of the content: above zero the header shows, below zero the footer. */
    private int spinner;
    private ValueAnimator spinnerAnimator;

    private final int touchSlop;
    private float downY;
    private float dragStartY;
    private boolean dragging;
    private boolean pullingDown;

    private final ViewTreeObserver.OnScrollChangedListener autoLoadMoreWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (enableAutoLoadMore && canLoadMore() && state == RefreshState.None && content != null) {
                float x = content.getWidth() / 2f;
                float y = content.getHeight() / 2f;
                if (canChildScroll(content, -1, x, y) && !canChildScroll(content, 1, x, y)) {
                    startLoadMore();
                }
            }
        }
    };

    private final Runnable finishRefreshTask = new Runnable() {
        @Override
        public void run() {
            finishRefresh();
        }
    };

    private final Runnable finishLoadMoreTask = new Runnable() {
        @Override
        public void run() {
            finishLoadMore();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(@NonNull DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(@NonNull DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId) {
        int[] colors = new int[primaryColorId.length];
        for (int i = 0; i < primaryColorId.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), primaryColorId[i]);
        }
        primaryColors = colors;
        if (header != null) {
            header.setPrimaryColors(colors);
        }
        if (footer != null) {
            footer.setPrimaryColors(colors);
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        manualLoadMore = true;
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Also turns loading more on, unless setEnableLoadMore has decided it. */
    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (!manualLoadMore && listener != null) {
            enableLoadMore = true;
        }
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        removeCallbacks(finishRefreshTask);
        if (state == RefreshState.Refreshing) {
            setState(RefreshState.RefreshFinish);
            // Here the header starts sliding back the moment the refresh ends. In the
            // SmartRefreshLayout library, the header first keeps its finished look on view for the
            // time its onFinish call returns.
            animateSpinner(0, RefreshState.None);
        }
        return this;
    }

    /** Ends the refresh after delayed ms; success is not shown by the classic header here. */
    public RefreshLayout finishRefresh(int delayed, boolean success) {
        removeCallbacks(finishRefreshTask);
        postDelayed(finishRefreshTask, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        removeCallbacks(finishLoadMoreTask);
        if (state == RefreshState.Loading) {
            setState(RefreshState.LoadFinish);
            // The footer also slides back at once here, with no pause to show its finished state,
            // unlike the library.
            animateSpinner(0, RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        noMoreData = true;
        if (footer != null) {
            footer.setNoMoreData(true);
        }
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findParts();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        findParts();
        if (header == null) {
            DefaultRefreshHeaderCreator creator = headerCreator;
            attachHeader(creator != null ? creator.createRefreshHeader(getContext(), this) : new ClassicsHeader(getContext()));
        }
        if (footer == null) {
            DefaultRefreshFooterCreator creator = footerCreator;
            attachFooter(creator != null ? creator.createRefreshFooter(getContext(), this) : new ClassicsFooter(getContext()));
        }
        getViewTreeObserver().addOnScrollChangedListener(autoLoadMoreWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(autoLoadMoreWatcher);
        removeCallbacks(finishRefreshTask);
        removeCallbacks(finishLoadMoreTask);
        if (spinnerAnimator != null) {
            spinnerAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /** Sorts the children into header, footer and content (the first other child). */
    private void findParts() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                if (header == null) {
                    header = (RefreshHeader) child;
                    applyColors(header);
                }
            } else if (child instanceof RefreshFooter) {
                if (footer == null) {
                    footer = (RefreshFooter) child;
                    applyColors(footer);
                }
            } else if (content == null) {
                content = child;
            }
        }
    }

    private void attachHeader(RefreshHeader newHeader) {
        header = newHeader;
        addView(newHeader.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applyColors(newHeader);
    }

    private void attachFooter(RefreshFooter newFooter) {
        footer = newFooter;
        addView(newFooter.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applyColors(newFooter);
        if (noMoreData) {
            newFooter.setNoMoreData(true);
        }
    }

    private void applyColors(RefreshInternal part) {
        if (primaryColors != null) {
            part.setPrimaryColors(primaryColors);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int contentHeight = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            contentWidth = content.getMeasuredWidth();
            contentHeight = content.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(contentWidth + horizontalPadding, widthMeasureSpec),
                resolveSize(contentHeight + verticalPadding, heightMeasureSpec));
        int innerWidth = Math.max(0, getMeasuredWidth() - horizontalPadding);
        int innerHeight = Math.max(0, getMeasuredHeight() - verticalPadding);
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
        int edgeWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        int edgeHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (header != null) {
            header.getView().measure(edgeWidthSpec, edgeHeightSpec);
        }
        if (footer != null) {
            footer.getView().measure(edgeWidthSpec, edgeHeightSpec);
        }
    }

    /** The content fills the layout; the header waits above it and the footer below it. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        if (content != null) {
            content.layout(left, top, right, bottom);
        }
        if (header != null) {
            View view = header.getView();
            view.layout(left, top - view.getMeasuredHeight(), right, top);
        }
        if (footer != null) {
            View view = footer.getView();
            view.layout(left, bottom, right, bottom + view.getMeasuredHeight());
        }
        moveSpinner(spinner);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || content == null || isBusy()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                tryStartDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || content == null || isBusy()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !tryStartDrag(ev)) {
                    return true;
                }
                drag(ev.getY() - dragStartY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    /** Starts a drag when the finger has moved far enough towards an edge the content is at. */
    private boolean tryStartDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (dragging || Math.abs(dy) <= touchSlop) {
            return dragging;
        }
        float x = ev.getX() - content.getLeft() - content.getTranslationX();
        float y = ev.getY() - content.getTop() - content.getTranslationY();
        if (dy > 0 && enableRefresh && !canChildScroll(content, -1, x, y)) {
            pullingDown = true;
            dragging = true;
        } else if (dy < 0 && canLoadMore() && !canChildScroll(content, 1, x, y)) {
            pullingDown = false;
            dragging = true;
        }
        if (dragging) {
            dragStartY = ev.getY();
            if (spinnerAnimator != null) {
                spinnerAnimator.cancel();
            }
        }
        return dragging;
    }

    private void drag(float fingerTravel) {
        int travel = Math.round(fingerTravel * DRAG_RATE);
        if (pullingDown) {
            int limit = Math.round(headerHeight() * MAX_DRAG_RATE);
            moveSpinner(Math.max(0, Math.min(travel, limit)));
            setState(spinner >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else {
            int limit = Math.round(footerHeight() * MAX_DRAG_RATE);
            moveSpinner(Math.min(0, Math.max(travel, -limit)));
            setState(-spinner >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (state == RefreshState.ReleaseToLoad) {
            startLoadMore();
        } else {
            animateSpinner(0, RefreshState.None);
        }
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        animateSpinner(headerHeight(), null);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            postDelayed(finishRefreshTask, NO_LISTENER_DURATION);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        animateSpinner(-footerHeight(), null);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        } else {
            postDelayed(finishLoadMoreTask, NO_LISTENER_DURATION);
        }
    }

    private boolean canLoadMore() {
        return enableLoadMore && !noMoreData;
    }

    private boolean isBusy() {
        return state == RefreshState.Refreshing || state == RefreshState.Loading
                || state == RefreshState.RefreshFinish || state == RefreshState.LoadFinish;
    }

    private void setState(RefreshState newState) {
        if (state == newState) {
            return;
        }
        RefreshState oldState = state;
        state = newState;
        if (header != null) {
            header.onStateChanged(this, oldState, newState);
        }
        if (footer != null) {
            footer.onStateChanged(this, oldState, newState);
        }
    }

    private void moveSpinner(int value) {
        spinner = value;
        if (content != null) {
            content.setTranslationY(value);
        }
        if (header != null) {
            header.getView().setTranslationY(value);
        }
        if (footer != null) {
            footer.getView().setTranslationY(value);
        }
    }

    /** Moves the content to target, then enters endState (if any). */
    private void animateSpinner(int target, final RefreshState endState) {
        if (spinnerAnimator != null) {
            spinnerAnimator.cancel();
        }
        spinnerAnimator = ValueAnimator.ofInt(spinner, target);
        spinnerAnimator.setDuration(ANIMATION_DURATION);
        spinnerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue());
            }
        });
        spinnerAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && endState != null) {
                    setState(endState);
                }
            }
        });
        spinnerAnimator.start();
    }

    private int headerHeight() {
        int height = header != null ? header.getView().getMeasuredHeight() : 0;
        return height > 0 ? height : dp(60);
    }

    private int footerHeight() {
        int height = footer != null ? footer.getView().getMeasuredHeight() : 0;
        return height > 0 ? height : dp(50);
    }

    private int dp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /** Whether the view, or a child of it under (x, y), can still scroll that way. */
    private static boolean canChildScroll(View view, int direction, float x, float y) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float childX = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float childY = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (childX >= 0 && childY >= 0 && childX < child.getWidth() && childY < child.getHeight()
                        && canChildScroll(child, direction, childX, childY)) {
                    return true;
                }
            }
        }
        return false;
    }
}
