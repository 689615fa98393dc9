/*
 * Fragment counterpart of the view-model activity: it inflates the subclass layout once, keeps
 * that view across view re-creation, and maps BasicViewModel subjects to status pages and a
 * loading dialog. onCreateView supplies the view. onActivityCreated calls initViewModel,
 * subscribes to the subjects and then calls initData. onDetach and onDestroy release the
 * subscriptions and the dialog. Page time is reported to MobclickAgent under the class name
 * between onResume and onPause.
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
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.ui.dialog.LoadingDialog;
import com.ui.state.OnRetryListener;
import com.ui.state.StatusLayoutManager;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BasicArchFragment<ViewModel extends BasicViewModel> extends RxFragment implements OnRetryListener {

    protected ViewModel viewModel;
    protected StatusLayoutManager statusLayout;
    protected CompositeDisposable disposables = new CompositeDisposable();
    private LoadingDialog loadingDialog;
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // The first call inflates and binds; later calls reuse the cached view. A view that
        // already has a parent cannot be added to another container, so it is first removed from
        // its previous parent.
        if (contentView == null && getLayoutId3() > 0) {
            createContentView(inflater,container);
            ButterKnifeBinder.bind(contentView);
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) parent.removeView(contentView);
        }
        // Runs on every onCreateView, including reuse of the cached view, so overrides must
        // tolerate repeated calls.
        initView(contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViewModel must assign viewModel before the subscriptions below read it.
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
        addDisposable(viewModel.loadingSubject
                        .compose(bindToLifecycle())
                        .compose(SchedulersTransformerProvider.create())
                        .subscribe(isShowLoading -> {
                            if (isShowLoading) {
                                showLoadingDialog();
                            } else {
                                dismissLoadingDialog();
                            }
                        })
        );
        // Called after all subscriptions exist, because the PublishSubjects do not replay events
        // emitted before a subscriber arrives.
        initData();
    }

    protected void showLoadingDialog() {
        // Built lazily with the fragment's context and reused; a second show while it is visible
        // is skipped.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        } else if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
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

    @Override
    public void onRetry() {

    }

    private void createContentView( LayoutInflater inflater,  ViewGroup container) {
        if (getLayoutId3() == 0) {
            throw new IllegalStateException("getLayoutId() 必须调用,且返回正常的布局ID");
        }
        // Inflated against the container with attachToRoot false, so the XML layout parameters are
        // kept while the fragment manager does the attaching.
        View contentView = inflater.inflate(getLayoutId3(), container, false);
        if (useStatusLayout()) {
            wrapWithStatusLayout(contentView);
        } else {
            this.contentView = contentView;
            this.contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Status pages always use the library layouts here, with no per-fragment overrides. The
     * wrapper starts on its empty page with alpha set to 0, and its root layout becomes the cached
     * content view.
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
        statusLayout.setAlpha(0.0f);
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
        // Clearing on detach, rather than disposing the container, keeps it usable when the
        // fragment attaches again and onActivityCreated subscribes anew.
        disposables.clear();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog was created with the fragment's context, so it is dismissed and released
        // here.
        if (loadingDialog != null) {
            if(loadingDialog.isShowing()) loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void initView(View view) {

    }

    public abstract int getLayoutId3();

    protected abstract void initViewModel();

    protected abstract void initData();
}
