/*
 * Combines BaseLazyFragment's visibility handling with view-model wiring: the subclass layout is
 * inflated once and reused, and view model state events drive an optional status layout.
 * onCreateView builds or reuses the view. onActivityCreated calls initViewModel, subscribes to the
 * state subjects and then calls initData. loadData and onVisibilityChanged default to no-ops, so
 * subclasses override only what they need. loadingSubject is not observed here, so the view
 * model's loading events show no dialog.
 */
package com.lormevio.lib_core.basic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.lib_core.R;
import com.lormevio.lib_core.binding.ButterKnifeBinder;
import com.lormevio.lib_core.n.schedulers.SchedulersTransformerProvider;
import com.ui.state.OnRetryListener;
import com.ui.state.StatusLayoutManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BasicLazyArchFragment<ViewModel extends BasicViewModel> extends BaseLazyFragment implements OnRetryListener {

    protected ViewModel viewModel;
    protected StatusLayoutManager statusLayout;
    protected CompositeDisposable disposables = new CompositeDisposable();
    private View contentView;

    protected void initView(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // A first call with a positive id inflates and binds; any other call reuses the cached
        // view after removing it from its previous parent.
        if (contentView == null && getLayoutId4() > 0) {
            createContentView(inflater,container);
            ButterKnifeBinder.bind(contentView);
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) parent.removeView(contentView);
        }
        initView(contentView);
        return contentView;
    }

    /**
     * Empty default; BaseLazyFragment calls this on each visible hint and on the first hide that
     * follows one.
     */
    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {

    }

    /**
     * Empty default; BaseLazyFragment calls this at most once between onCreate and onDestroy, the
     * first time the view exists while the fragment is visible.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViewModel must assign viewModel here, since each subscription below reads its
        // subjects.
        initViewModel();
        //loading逻辑
        addDisposable(viewModel.progressSubject
                .compose(bindToLifecycle())
                .compose(SchedulersTransformerProvider.create())
                .subscribe(event -> {
                    if (statusLayout != null) statusLayout.showProgress();
                }));
        addDisposable(viewModel.emptySubject
                .compose(bindToLifecycle())
                .compose(SchedulersTransformerProvider.create())
                .subscribe(event -> {
                    if (statusLayout != null) statusLayout.showEmpty();
                }));
        addDisposable(viewModel.contentSubject
                .compose(bindToLifecycle())
                .compose(SchedulersTransformerProvider.create())
                .subscribe(event -> {
                    if (statusLayout != null) statusLayout.showContent();
                }));
        addDisposable(viewModel.errorSubject
                .compose(bindToLifecycle())
                .compose(SchedulersTransformerProvider.create())
                .subscribe(event -> {
                    if (statusLayout != null) statusLayout.showError();
                }));
        addDisposable(viewModel.noNetworkSubject
                .compose(bindToLifecycle())
                .compose(SchedulersTransformerProvider.create())
                .subscribe(event -> {
                    if (statusLayout != null) statusLayout.showNoNetwork();
                }));
        // Called after the subscriptions exist; PublishSubject keeps no past values, so events
        // emitted earlier would be lost.
        initData();
    }


    @Override
    public void onRetry() {
    }

    private void createContentView( LayoutInflater inflater,  ViewGroup container) {
        if (getLayoutId4() == 0) {
            throw new IllegalStateException("getLayoutId() 必须调用,且返回正常的布局ID");
        }
        // Inflated with attachToRoot false, so the container applies the XML layout parameters
        // when it adds the view.
        View contentView = inflater.inflate(getLayoutId4(), container, false);
        if (useStatusLayout()) {
            wrapWithStatusLayout(contentView);
        } else {
            this.contentView = contentView;
            this.contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always uses the library default pages. The wrapper starts on its empty page, and its root
     * layout becomes the cached content view.
     */
    private void wrapWithStatusLayout(View contentView) {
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
        this.contentView = statusLayout.getRootLayout();
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Return true to wrap the content view in a status layout.
     */
    protected Boolean useStatusLayout() {
        return false;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // clear keeps the container usable for a later attach, when onActivityCreated subscribes
        // again.
        disposables.clear();
    }

    protected abstract void initViewModel();

    public abstract int getLayoutId4();

    /**
     * This class calls initData from onActivityCreated; BaseLazyFragment only declares it.
     */
    @Override
    protected abstract void initData();
}
