/*
 * Keeps one process-wide queue and at most one showing dialog in current. add enqueues with an
 * increasing order number and calls showNext when nothing is showing; showNext polls until a
 * dialog shows, records it, and hooks its decor view so that its detach clears current and shows
 * the next dialog.
 */
package com.evdanix.puwmanager;

import android.app.Dialog;
import android.view.View;

import java.util.PriorityQueue;

/**
 * 弹窗队列: 同一时间只显示一个弹窗, 优先级高的先弹, 同优先级先加入的先弹;
 * 当前弹窗关闭后弹下一个。关闭是从弹窗窗口移除 (decor view detach) 得知的,
 * 所以弹窗自己的 OnDismissListener 不受影响。在主线程调用。
 */
public class PuwManager {
    private static PuwManager instance;

    private final PriorityQueue<Entry> queue = new PriorityQueue<>();
    /**
     * Breaks ties between equal priorities so they come out in insertion order, which a
     * PriorityQueue does not keep by itself.
     */
    private long order;
    /**
     * The dialog on screen, or null; only the detach listener of this same dialog, or the
     * not-showing check in add, clears it.
     */
    private Dialog current;

    private PuwManager() {
    }

    public static synchronized PuwManager getInstance() {
        if (instance == null) {
            instance = new PuwManager();
        }
        return instance;
    }

    public void add(Dialog dialog, int priority) {
        queue.add(new Entry(dialog, priority, order++));
        // 当前弹窗在显示出来之前就被关闭时收不到 detach, 这里补上
        if (current != null && !current.isShowing()) {
            current = null;
        }
        if (current == null) {
            showNext();
        }
    }

    private void showNext() {
        Entry entry;
        // A dialog whose show throws is dropped and the next is tried; if all of them fail,
        // current stays null and the queue ends empty.
        while ((entry = queue.poll()) != null) {
            final Dialog dialog = entry.dialog;
            try {
                dialog.show();
            } catch (RuntimeException e) {
                // 如所属 Activity 已销毁 (BadTokenException), 跳过它
                continue;
            }
            current = dialog;
            dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Removed first so that showing the same dialog again later does not fire this
                    // listener a second time.
                    v.removeOnAttachStateChangeListener(this);
                    // Stops a late detach from a dialog that add already replaced from clearing
                    // the dialog now showing and skipping ahead.
                    if (current == dialog) {
                        current = null;
                        showNext();
                    }
                }
            });
            return;
        }
    }

    private static class Entry implements Comparable<Entry> {
        final Dialog dialog;
        final int priority;
        final long order;

        Entry(Dialog dialog, int priority, long order) {
            this.dialog = dialog;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public int compareTo(Entry other) {
            if (priority != other.priority) {
                // Higher priority sorts first because PriorityQueue polls the smallest element:
                // 100 against 50 gives -1.
                return priority > other.priority ? -1 : 1;
            }
            return order < other.order ? -1 : (order == other.order ? 0 : 1);
        }
    }
}
