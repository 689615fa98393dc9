/*
 * Toast with a custom layout, placed above the screen's vertical middle. The constructor inflates
 * the layout, measures it unconstrained to learn its height and derives the top offset from the
 * screen height and the status bar height. setMessage then picks the duration from the text
 * length. getScreenSize and getStatusBarHeight are static helpers that also work on their own.
 */
package com.ui.toast;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import scroll.earth.com.lib_widget.R;

public class CustomToast extends Toast {
    /**
     * Shared by all instances and rewritten by each getScreenSize call that finds a window
     * manager; -1, -1 marks it as never read.
     */
    private static final Point screenSize = new Point(-1, -1);
    private TextView messageView;

    public CustomToast(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.toast_layout, null);
        messageView = (TextView) mView.findViewById(R.id.toast_text);
        this.setView(mView);
        Point point = getScreenSize(context);
        mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //显示在屏幕垂直中线上方
        this.setGravity(Gravity.TOP, 0, (int) (point.y * 0.5f - mView.getMeasuredHeight() - getStatusBarHeight(context)));
    }

    public void setMessage(CharSequence message) {
        // More than 10 characters uses LENGTH_LONG, so a 12-character message is long and a
        // 10-character one is short. A null message counts as short.
        if (message != null && message.length() > 10) {
            this.setDuration(LENGTH_LONG);
        } else {
            this.setDuration(LENGTH_SHORT);
        }
        messageView.setText(message);
    }

    public static Point getScreenSize(@NonNull Context context) {
        // Reads the display on each call, as the size changes with rotation, and serves copies,
        // so callers cannot alter the cache. If there is no window manager, the last size read
        // is served, or -1, -1 if none was.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null && screenSize.x != -1 && screenSize.y != -1) {
            return new Point(screenSize);
        }

        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            // From API 17 on, getRealSize reports the whole display including system bars. Older
            // versions use getSize, which reports the area left for apps.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                display.getRealSize(screenSize);
            } else {
                display.getSize(screenSize);
            }
        }

        return new Point(screenSize);
    }

    public static int getStatusBarHeight(@NonNull Context context) {
        // Looks up the platform's status_bar_height dimension by name and returns 0 when the
        // platform defines none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        } else {
            return 0;
        }
    }
}
