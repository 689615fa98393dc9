/*
 * Gives fragments a fixed setup sequence. onCreateView inflates the layout named by getLayoutId
 * once and keeps it, and the final onViewCreated then calls initParams, initViews, initListeners
 * and initData in that order. The host activity is captured in onAttach for subclasses to use.
 */
package com.evdanix.video.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.trello.rxlifecycle2.components.support.RxFragment;

@NBSInstrumented
public abstract class BaseFragment extends RxFragment implements View.OnClickListener {

    /**
     * Set from getActivity() in onAttach.
     */
    public Activity activity;

    private ProgressDialog loadingDialog;

    private View rootView;

    @CallSuper
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is recreated, for example
        // on return from the back stack. A getLayoutId of zero or less yields no view, and without
        // a view onViewCreated, and so none of the hooks, runs.
        if (rootView == null && getLayoutId() > 0) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }

        return rootView;
    }

    /**
     * Final, so subclasses cannot change the hook order. Because rootView is reused, the hooks run
     * again on the same view each time it is recreated.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initParams();
        this.initViews(view, savedInstanceState);
        this.initListeners();
        this.initData();
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
    }


    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public void dismissLoading() {
        // Dismisses and releases the dialog only when it is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public abstract int getLayoutId();

    public abstract void initViews(final View view, final Bundle savedInstanceState);

    public abstract void initParams();

    public abstract void initListeners();

    public abstract void initData();


}
