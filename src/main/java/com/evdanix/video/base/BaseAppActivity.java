/*
 * Gives AppCompat screens the same timed init-hook sequence and window setup as BaseActivity. It
 * differs in three ways: it first requests content transitions, all five hooks are abstract, and
 * it has no loading dialog.
 */
package com.evdanix.video.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseAppActivity extends AppCompatActivity implements View.OnClickListener {

    protected Resources resources;
    public boolean fullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested ahead of initLayout because window features can only be requested before
        // content is set.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        resources = getResources();
        // As in BaseActivity, fullScreen must be set before super.onCreate. Its default of false
        // only removes the title bar.
        if (fullScreen) {
            setFullScreen(true);
        } else {
            setFullScreen(false);
        }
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


    /**
     * Abstract, so every subclass must implement all five hooks even when one has nothing to do.
     * onCreate calls them in the order declared here.
     */
    public abstract void initLayout();

    public abstract void initResources();

    public abstract void initViews();

    public abstract void initData();

    public abstract void afterInit();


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
        super.onDestroy();
    }
}
