/*
 * LoaderManager callbacks that load a Cursor under loader id 1 and hand each new load's first
 * result to an a_3 listener. a(FragmentActivity, a_3) must run first to store a weak context, the
 * activity's loader manager and the listener; b() then starts or reuses the loader. onCreateLoader
 * clears the delivered flag, and onLoadFinished forwards the first cursor once through a(Loader,
 * Cursor). a() destroys the loader and drops the listener. d is a selection index that is saved to
 * and restored from a Bundle.
 */
package com.zhihu.matisse.internal.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;

/**
 * 通过LoaderManager加载Cursor数据的回调
 */
public class a_2 implements LoaderManager.LoaderCallbacks {

    /**
     * Held weakly so the activity is not kept alive; each callback returns early once it has been
     * collected.
     */
    private WeakReference<Context> a;
    private LoaderManager b;
    private a_3 c;

    private int d;//当前选中项
    private boolean e;//标记是否已经加载过

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = a.get();
        if(context == null){
            return null;
        }
        // Clearing the flag lets the next finished load of this new loader reach c.
        e = false;
        return com.zhihu.matisse.internal.a.a_2.a(context);
    }

    /**
     * 内容请求完成之后回调该方法
     */
    public void a(Loader<Cursor> loader, Cursor cursor) {
        Context context = a.get();
        if (context == null) {
            return;
        }
        // After the first delivery, later results for the same loader are ignored until a new
        // loader is created.
        if(!e){
            e = true;
            c.a(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Context context = a.get();
        if (context == null) {
            return;
        }
        c.a();
    }

    public void a(FragmentActivity context, a_3 callbacks){
        this.a = new WeakReference<>(context);
        this.b = context.getSupportLoaderManager();
        this.c = callbacks;
    }

    public void a(Bundle state){
        if(state != null){
            d = state.getInt("state_current_selection");
        }
    }

    public void b(Bundle outState){
        // outState must be non-null; unlike a(Bundle), this method has no null check.
        outState.putInt("state_current_selection", d);
    }

    public void a(){
        if(b != null){
            b.destroyLoader(1);
        }
        c = null;
    }

    /**
     * 执行加载
     */
    public void b(){
        // b is null until a(FragmentActivity, a_3) has run.
        b.initLoader(1, null, this);
    }

    public int c() {
        return d;
    }

    public void a(int currentSelection) {
        this.d = currentSelection;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        Cursor cursor = (Cursor) o;
        a(loader,cursor);
    }

    public interface a_3{

        /**
         * 加载器重置
         */
        public void a();

        /**
         * 加载完成
         */
        public void a(Cursor cursor);

    }

}
