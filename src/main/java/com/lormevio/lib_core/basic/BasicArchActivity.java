/*
 * Base activity that pairs a screen with a BasicViewModel and drives a status layout and a
 * blocking loading dialog from the view model's subjects. onCreate inflates and optionally wraps
 * the layout, binds views, and calls initView and then initViewModel. It subscribes to each
 * subject and only then calls initData, so requests started there already have listeners. Each
 * subscription is tied to the lifecycle with bindToLifecycle, passed through the shared scheduler
 * transformer and also kept in disposables. onDestroy clears these and the dialog.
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
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.ui.dialog.LoadingDialog;
import com.ui.state.OnRetryListener;
import com.ui.state.StatusLayoutManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BasicArchActivity<ViewModel extends BasicViewModel> extends RxAppCompatActivity implements OnRetryListener {

    protected ViewModel viewModel;
    protected StatusLayoutManager statusLayout;
    private LoadingDialog loadingDialog;
    private View contentView;
    protected CompositeDisposable disposables = new CompositeDisposable();//内存泄漏封装


    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.INSTANCE.setLightStatusBar(this);
        contentView = createContentView(savedInstanceState);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(contentView,params);
        ButterKnifeBinder.bind(this);
        initView(contentView);
        // initViewModel must assign viewModel, because the subscriptions below read its subjects
        // immediately.
        initViewModel();

        //loading逻辑
        addDisposable(viewModel.progressSubject
                .compose(bindToLifecycle())
                .compose(SchedulersTransformerProvider.create())
                .subscribe(event -> {
                    if (statusLayout != null) statusLayout.showProgress();
                    dismissLoadingDialog();
                }));

        addDisposable(viewModel.emptySubject
                .compose(bindToLifecycle())
                .compose(SchedulersTransformerProvider.create())
                .subscribe(event -> {
                    if (statusLayout != null) statusLayout.showEmpty();
                    dismissLoadingDialog();
                }));

        addDisposable(viewModel.contentSubject
                .compose(bindToLifecycle())
                .compose(SchedulersTransformerProvider.create())
                .subscribe(event -> {
                    if (statusLayout != null) statusLayout.showContent();
                    dismissLoadingDialog();
                }));

        addDisposable(viewModel.errorSubject
                .compose(bindToLifecycle())
                .compose(SchedulersTransformerProvider.create())
                .subscribe(event -> {
                    if (statusLayout != null) statusLayout.showError();
                    dismissLoadingDialog();
                }));

        // No-network events change the status page but, unlike the other four, leave the loading
        // dialog as it is.
        addDisposable(viewModel.noNetworkSubject
                .compose(bindToLifecycle())
                .compose(SchedulersTransformerProvider.create())
                .subscribe(event -> {
                    if (statusLayout != null) statusLayout.showNoNetwork();
                }));
        // true shows the blocking dialog and false dismisses it. Repeated true values do not stack
        // dialogs, because showLoadingDialog returns early while one is showing.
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
        // Runs after every subscription exists; PublishSubject keeps no past values, so anything
        // emitted before this point would have been missed.
        initData();
    }

    private View createContentView(Bundle savedInstanceState) {
        // getLayoutId2 is read twice and must return the same nonzero id both times; zero throws
        // before anything is inflated.
        if (getLayoutId2(savedInstanceState) == 0) {
            throw new IllegalStateException("getLayoutId() 必须调用,且返回正常的布局ID");
        }
        View contentView = LayoutInflater.from(this).inflate(getLayoutId2(savedInstanceState),null);
        if (useStatusLayout()) {
            contentView = wrapWithStatusLayout(contentView);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
        return contentView;
    }

    /**
     * Getters returning 0 fall back to the library layouts; for example, a 0 from getErrorLayoutId
     * selects R.layout.widget_error_page. Unlike the plain activity, no initial page is shown
     * here, and the view model's events choose it.
     */
    private View wrapWithStatusLayout(View contentView) {
        statusLayout = StatusLayoutManager.Builder.newBuilder(this)
                .contentView(contentView)
                .progressLayoutId(getProgressLayoutId() == 0 ? R.layout.widget_progress_bar : getProgressLayoutId())
                .emptyLayoutId(getEmptyLayoutId() == 0 ? R.layout.widget_empty_page : getEmptyLayoutId())
                .noNetworkLayoutId(getNoNetworkLayoutId() == 0 ? R.layout.widget_nonetwork_page : getNoNetworkLayoutId())
                .errorLayoutId(getErrorLayoutId() == 0 ? R.layout.widget_error_page : getErrorLayoutId())
                .retryViewId(R.id.tv_retry_status)
                .onRetryListener(this)
                .build();
        return statusLayout.getRootLayout();
    }

    @Override
    public void onRetry() {

    }

    protected void addDisposable(Disposable disposable) {
        // Everything added here is cleared in onDestroy.
        disposables.add(disposable);
    }

    /**
     * Return true to wrap the content view in a status layout.
     */
    protected Boolean useStatusLayout() {
        return false;
    }

    //状态布局样式 ---------------------------------------------
    protected int getProgressLayoutId() {
        return 0;
    }

    protected int getEmptyLayoutId() {
        return 0;
    }

    protected int getNoNetworkLayoutId() {
        return 0;
    }

    protected int getErrorLayoutId() {
        return 0;
    }
    //---------------------------------------------Loading

    protected void showLoadingDialog() {
        // The dialog is built once and reused. Because it is not cancelable by back press or
        // outside touch, it stays until dismissLoadingDialog or onDestroy closes it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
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

    public void initView(View view) {

    }

    public abstract int getLayoutId2(Bundle savedInstanceState);

    protected abstract void initViewModel();

    protected abstract void initData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes the tracked subscriptions but leaves the container usable.
        disposables.clear();
        // The dialog is dismissed before the reference is dropped, so a showing window is not left
        // on the destroyed activity.
        if (loadingDialog != null) {
            if(loadingDialog.isShowing()) loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
