/*
 * Gives the player's screens a shared lifecycle skeleton on RxFragmentActivity, along with a
 * single loading dialog kept in loadingDialog. The dialog helpers dismiss a visible dialog before
 * showing a new one, dismissLoading hides it, and onDestroy dismisses and clears whatever remains
 * before the window goes away. The screen size helpers read the default display's current metrics
 * in pixels.
 */
package com.evdanix.video.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evdanix.video.R;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;

/**
 * Base for the player's screens. onCreate sets the window mode and then runs the five init hooks
 * in a fixed order, logging under "videolog" how long each of the first four took. A screen
 * overrides those it needs; its initLayout sets the content view.
 */
public abstract class BaseActivity extends RxFragmentActivity implements View.OnClickListener {

    /**
     * Set from getResources() at the start of onCreate, so it is null before then.
     */
    protected Resources resources;
    /**
     * Read in onCreate, so a subclass must set it before super.onCreate runs, for example in a
     * field initializer or constructor. Changing it later has no effect.
     */
    public boolean fullScreen;
    private ProgressDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        // Window features can only be requested before content is set, so this runs ahead of
        // initLayout; requesting them after setContentView throws.
        if (fullScreen) {
            setFullScreen(true);
        } else {
            setFullScreen(false);
        }
        // Each of the first four hooks is timed separately in milliseconds, while afterInit runs
        // untimed.
        long startTime = System.currentTimeMillis();
        initLayout();
        Log.e("videolog", "layout" + String.valueOf(System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        initResources();
        Log.e("videolog", "res" + String.valueOf(System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        initViews();
        Log.e("videolog", "view" + String.valueOf(System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        initData();
        Log.e("videolog", "op" + String.valueOf(System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        afterInit();
    }


    public void initLayout() {
    }

    public void initResources() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    public void afterInit() {
    }

    /**
     * Returns the width in pixels from the default display's metrics. It follows the current
     * orientation, so width and height swap on rotation.
     */
    public int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }


    /**
     * Both branches remove the title bar, and only true also sets FLAG_FULLSCREEN to hide the
     * status bar. It must be called before content is added.
     */
    public void setFullScreen(boolean setFull) {
        if (setFull) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to a window
        // that is being torn down.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        super.onDestroy();
    }

    /**
     * Each call builds a new ProgressDialog. The previous dialog is dismissed first only when it
     * is showing and the activity is not finishing.
     */
    public void showLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("加载中...");
        // BadTokenException is thrown when the activity's window token is no longer valid, and
        // catching it keeps a late show from crashing.
        try {
            if (loadingDialog != null && !isFinishing()) {
                loadingDialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public void showLoadingText(String message) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes HOME and SEARCH and passes every other key on. BACK is therefore passed
                // on, and because the dialog is cancelable, BACK dismisses it.
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }

                return false;
            }
        };
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog(this, R.style.MyDialog);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setIndeterminate(false);
        loadingDialog.setOnKeyListener(keyListener);
        loadingDialog.setCancelable(true);

        // The custom layout is set after show() because the dialog installs its own content when
        // first shown, which would replace a view set earlier.
        if (loadingDialog != null && !isFinishing()) {
            loadingDialog.show();
        }
        View loadingView = View.inflate(this, R.layout.dialog_loading_process, null);
        loadingDialog.setContentView(loadingView);
        // A null or empty message falls back to the default loading text.
        if (message == null || message.equals("")) {
            ((TextView) loadingView.findViewById(R.id.tv_show)).setText("加载中...");
        } else {
            ((TextView) loadingView.findViewById(R.id.tv_show)).setText(message);
        }
    }

    public void dismissLoading() {
        // Does nothing while the activity is finishing; the reference left behind is cleared in
        // onDestroy.
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
