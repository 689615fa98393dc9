/*
 * Plain fragment base without a view model: it inflates the subclass layout once, optionally
 * wrapped in a status layout, and reuses that view when the view is re-created. Callbacks follow
 * Android's order. onAttach records the host activity, and onCreateView builds or reuses the view
 * and binds it. onViewCreated calls initView with the cached view, and onActivityCreated calls
 * initData with the saved state. Page time is reported to MobclickAgent between onResume and
 * onPause.
 */
package com.lormevio.lib_core.basic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.lib_core.R;
import com.lormevio.lib_core.binding.ButterKnifeBinder;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.ui.state.OnRetryListener;
import com.ui.state.StatusLayoutManager;
import com.umeng.analytics.MobclickAgent;

public abstract class BasicFragment extends RxFragment implements OnRetryListener {
    /**
     * Assigned only when the attaching context is an Activity; otherwise it keeps its previous
     * value.
     */
    protected Activity activity;
    /**
     * Inflater from the most recent onCreateView call, kept for subclasses.
     */
    protected LayoutInflater layoutInflater;
    public StatusLayoutManager statusLayout;
    private View contentView;


    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after every view creation, including when the cached view is reused, so initView
        // may see the same views more than once.
        initView(contentView);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Binding happens only when the view is first inflated. On reuse, the cached view is
        // removed from its old parent so the new container can take it.
        if (contentView == null && getLayoutId6() > 0) {
            createContentView(inflater, container);
            bindUiCommand(contentView);
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) parent.removeView(contentView);

        }
        return contentView;
    }

    /**
     * Override this method to indicate the layout to be inflated
     *
     * @return the layout resource id
     */
    public abstract int getLayoutId6();

    /**
     * Override this method to initialize variables
     *
     * @param savedInstanceState saved instance state
     */
    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView(View view);

    public void bindUiCommand( View view) {
        // Binds against the fragment itself; the view argument is not used.
        ButterKnifeBinder.bind(this);
    }

    private void createContentView( LayoutInflater inflater,  ViewGroup container) {
        if (getLayoutId6() == 0) {
            throw new IllegalStateException("getLayoutId() 必须调用,且返回正常的布局ID");
        }
        // Inflated with attachToRoot false, so the XML layout parameters apply when the container
        // adds the view.
        contentView = inflater.inflate(getLayoutId6(), container, false);
        if (useStatusLayout()) {
            wrapWithStatusLayout(contentView);
            // After wrapping, contentView is replaced by the inflated view's parent, so
            // onCreateView returns the view that holds the layout rather than the layout itself.
            contentView = (View) contentView.getParent();
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Return true to wrap the content view in a status layout.
     */
    public Boolean useStatusLayout() {
        return false;
    }


    private void wrapWithStatusLayout(View contentView) {
        // The library default pages are always used, and the status layout starts on its empty
        // page.
        statusLayout = StatusLayoutManager.Builder.newBuilder(contentView.getContext())
                .contentView(contentView)
                .progressLayoutId(R.layout.widget_progress_bar)
                .emptyLayoutId(R.layout.widget_empty_page)
                .noNetworkLayoutId(R.layout.widget_nonetwork_page)
                .errorLayoutId(R.layout.widget_error_page)
                .retryViewId(R.id.tv_retry_status)
                .onRetryListener(this)
                .build();
        statusLayout.showEmpty();
    }


    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclass data setup runs here, after the view already exists and initView has run.
        initData(savedInstanceState);
    }

    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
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
}
