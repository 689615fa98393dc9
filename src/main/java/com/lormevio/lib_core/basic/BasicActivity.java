/*
 * Builds an activity screen from a subclass layout id and can wrap it in a StatusLayoutManager
 * that swaps between progress, empty, no-network, error and content pages. onCreate runs a fixed
 * sequence: inflate and maybe wrap, set the content view, initView, view binding, initData, then
 * initListener. Views are therefore bound before data and listeners are set up. Retries from the
 * status pages go to this activity as the OnRetryListener, and subclasses must supply onRetry.
 */
package com.lormevio.lib_core.basic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.lib_core.R;
import com.lormevio.lib_core.binding.ButterKnifeBinder;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.ui.state.OnRetryListener;
import com.ui.state.StatusLayoutManager;

public abstract class BasicActivity extends RxAppCompatActivity implements OnRetryListener {

    public StatusLayoutManager statusLayout;
    private View contentView;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = createContentView(savedInstanceState);
        // Inflating with a null parent drops the root's XML layout parameters, so full-screen
        // parameters are supplied here.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(contentView,params);
        initView(contentView);
        // getLayoutId5 is called here and twice in createContentView, so it must return the same
        // id on every call.
        if(getLayoutId5(savedInstanceState) > 0){
            bindUiCommand(null);
        }
        initData();
        initListener();
    }

    private View createContentView(Bundle savedInstanceState) {
        // A zero id fails before inflation rather than producing an empty screen.
        if (getLayoutId5(savedInstanceState) == 0) {
            throw new IllegalStateException("getLayoutId() 必须调用,且返回正常的布局ID");
        }
        View contentView = LayoutInflater.from(this).inflate(getLayoutId5(savedInstanceState),null);
        if (useStatusLayout()) {
            contentView = wrapWithStatusLayout(contentView);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
        return contentView;
    }


    /**
     * A getter that returns 0 selects the library default and any other value is used as is. For
     * example, getEmptyLayoutId() returning 0 picks R.layout.widget_empty_page. The wrapper starts
     * on its empty page, and its root layout, not the inflated view, becomes the activity content.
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
        statusLayout.showEmpty();
        return statusLayout.getRootLayout();
    }

    /**
     * Return true to wrap the content view in a status layout.
     */
    public Boolean useStatusLayout() {
        // Defaults to no wrapping, so statusLayout stays null unless a subclass returns true.
        return false;
    }

    public int getProgressLayoutId() {
        return 0;
    }

    public int getEmptyLayoutId() {
        return 0;
    }

    public int getNoNetworkLayoutId() {
        return 0;
    }

    public int getErrorLayoutId() {
        return 0;
    }


    /**
     * bind UI views
     */
    public void bindUiCommand( View view) {
        // Binds against the activity itself; the view argument is not used.
        ButterKnifeBinder.bind(this);
    }

    public abstract void initView( View view);

    protected abstract void initData();
    public abstract int getLayoutId5(Bundle savedInstanceState);

    public abstract void initListener();
}
