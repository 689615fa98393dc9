/*
 * Turns view clicks into RxBinding click streams that pass on only the first click in each time
 * window, so quick repeat taps are dropped. Both binding methods share one error path, and the two
 * ...Listener methods simply delegate to them.
 */
package com.evdanix.notice.utils;

import android.view.View;
import android.widget.Toast;

import com.evdanix.notice.api.ViewCallbacks;
import com.tencent.mars.xlog.Log;

import java.util.concurrent.TimeUnit;

public class BindingClickHelper {
    /**
     * Keeps the first click and ignores the others for 300 ms after it; for example, taps at 0,
     * 200 and 350 ms deliver the ones at 0 and 350. A null listener still subscribes but does
     * nothing.
     */
    public static void bindDebouncedClick(View target, ViewCallbacks.OnViewClickListener listener) {
        com.jakewharton.rxbinding2.view.RxView.clicks(target)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribe(o -> {
                    if (listener != null) {
                        listener.onClick(target);
                    }
                }, o -> {
                    showError(target, (Throwable) o);
                });
    }

    /**
     * Works like bindDebouncedClick but with a 1500 ms window, so a second tap within 1.5 s of the
     * first is ignored.
     */
    public static void bindThrottledClick(View view, ViewCallbacks.OnViewClickListener listener) {
        com.jakewharton.rxbinding2.view.RxView.clicks(view)
                .throttleFirst(1500L, TimeUnit.MILLISECONDS)
                .subscribe(o -> {
                    if (listener != null) {
                        listener.onClick(view);
                    }
                }, o -> {
                    showError(view, (Throwable) o);
                });
    }

    /**
     * The toast appears only when NoticeConfig debug is on, but the stack trace is logged either
     * way. The method is declared to throw Exception so the RxJava error consumer can call it.
     */
    private static void showError(View view, Throwable throwable) throws Exception {
        if (NoticeConfig.isDebug()) {
            Toast.makeText(view.getContext(), throwable.toString(), Toast.LENGTH_SHORT).show();
        }
        Log.printErrStackTrace("BindingClickHelper>clicks", throwable, "UTF-8", "");
    }

    public static void bindDebouncedClickListener(View target, ViewCallbacks.OnViewClickListener listener) {
        bindDebouncedClick(target, listener);
    }

    public static void bindThrottledClickListener(View target, ViewCallbacks.OnViewClickListener listener) {
        bindThrottledClick(target, listener);
    }
}
