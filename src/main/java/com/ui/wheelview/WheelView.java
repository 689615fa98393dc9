/*
 * All scroll state is one pixel offset: drags move it directly, and a Scroller animates it after
 * release. onDraw derives the middle row and each row's size and fade from that offset alone. A
 * release ends either in a fling whose end is moved onto a row boundary or in a short snap scroll.
 * computeScroll drives either animation until settle aligns the offset exactly and updates
 * selectedIndex, and clamp keeps the offset between the first and last item throughout.
 */
package com.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker of text items: five rows show, the middle one between two lines is the
 * selection. It follows drags and flings and always comes to rest on an item; then, if the item
 * changed, the listener hears it. setItems does not call the listener.
 */
public class WheelView extends View {

    private static final int VISIBLE_ROWS = 5;

    private final List<String> items = new ArrayList<>();
    private int selectedIndex;
    private OnItemSelectedListener listener;

    /**
     * The height of one row, 40dp; onMeasure asks for five of them.
     */
    private final float itemHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private final float selectedTextSize;

    /**
     * Distance scrolled in px: item i is in the middle when offset is i * itemHeight.
     */
    private float offset;
    /**
     * The y of the previous touch event; each move scrolls by the difference from it.
     */
    private float lastY;
    private final Scroller scroller;
    /**
     * Obtained on the first event of a gesture and recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = Utils.dpToPixels(context, 40);
        textSize = Utils.dpToPixels(context, 15);
        selectedTextSize = Utils.dpToPixels(context, 17);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#FFE0E0E0"));
        linePaint.setStrokeWidth(Utils.dpToPixels(context, 1));
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Copies the items and shows the one at selectedIndex (clamped to the list).
     */
    public void setItems(List<String> items, int selectedIndex) {
        // Stops a running fling, so computeScroll cannot overwrite the new offset or settle
        // against the new list.
        scroller.forceFinished(true);
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // The index is clamped: with 10 items, 12 becomes 9 and -3 becomes 0. An empty list gives
        // min -1, then max 0.
        this.selectedIndex = Math.max(0, Math.min(selectedIndex, this.items.size() - 1));
        offset = this.selectedIndex * itemHeight;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows plus padding; resolveSize lets an exact spec, or a smaller at-most spec,
        // override this.
        int height = (int) (itemHeight * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The two lines sit half a row above and below the centre and frame the middle row.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        // The row nearest the centre: with itemHeight 40 and offset 90, 2.25 rounds to row 2.
        int middle = Math.round(offset / itemHeight);
        // reach is 3: the two visible rows on each side plus one more, so a row scrolling in is
        // drawn.
        int reach = VISIBLE_ROWS / 2 + 1;
        for (int i = Math.max(0, middle - reach); i <= Math.min(items.size() - 1, middle + reach); i++) {
            float rowCenter = centerY + i * itemHeight - offset;
            // Rows fade and shrink with their distance from the middle, in rows.
            float distance = Math.min(1f, Math.abs(rowCenter - centerY) / (itemHeight * reach));
            // Distance is doubled, so the size reaches textSize at half the range. One row away,
            // distance is 1/3 and the size is 17dp minus 2dp × 2/3.
            textPaint.setTextSize(selectedTextSize - (selectedTextSize - textSize) * Math.min(1f, distance * 2));
            textPaint.setColor(i == middle ? Color.parseColor("#FF222222") : Color.parseColor("#FF999999"));
            // Alpha falls from 255 at the centre to 102 at full distance.
            textPaint.setAlpha((int) (255 * (1f - 0.6f * distance)));
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Ascent is negative, so this puts the baseline far enough below rowCenter to centre
            // the glyphs vertically.
            float baseline = rowCenter - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(items.get(i), centerX, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is not consumed, so a parent can handle it.
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up lowers y, which raises the offset and brings later items to
                // the middle.
                offset = clamp(offset + lastY - event.getY());
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The velocity is in px per second, capped at the maximum fling velocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The velocity is negated because an upward fling has negative y velocity but
                    // must raise the offset; the bounds run from 0 to maxOffset.
                    scroller.fling(0, (int) offset, 0, (int) -velocity, 0, 0, 0, (int) maxOffset());
                    // Ends the fling on a row boundary.
                    int end = Math.round(Math.round(scroller.getFinalY() / itemHeight) * itemHeight);
                    // For example, with itemHeight 40, a fling ending at 130 rounds to row 3 and
                    // ends at 120.
                    scroller.setFinalY((int) clamp(end));
                } else {
                    snap();
                }
                postInvalidateOnAnimation();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        // Returns false when no animation is running, so idle frames change nothing.
        if (scroller.computeScrollOffset()) {
            offset = clamp(scroller.getCurrY());
            postInvalidateOnAnimation();
            // Both the fling and the snap end here.
            if (scroller.isFinished()) {
                settle();
            }
        }
    }

    private void snap() {
        int target = Math.round(offset / itemHeight);
        // For example, offset 130 gives target 3 and dy -10, animated over 200 ms.
        int dy = (int) (target * itemHeight - offset);
        // With no distance left, no animation would reach computeScroll, so the wheel settles now;
        // offset 119.6 truncates to dy 0 and is set to exactly 120.
        if (dy == 0) {
            settle();
        } else {
            scroller.startScroll(0, (int) offset, 0, dy, 200);
        }
    }

    /**
     * Puts the wheel exactly on the nearest item and reports it when it is a new one.
     */
    private void settle() {
        // The index is clamped again, and the offset is realigned from it to remove the Scroller's
        // whole-pixel rounding.
        int index = Math.max(0, Math.min(Math.round(offset / itemHeight), items.size() - 1));
        offset = index * itemHeight;
        invalidate();
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onItemSelected(index, items.get(index));
            }
        }
    }

    /**
     * This is 0 for zero or one item, so such a wheel cannot move.
     */
    private float maxOffset() {
        return Math.max(0, items.size() - 1) * itemHeight;
    }

    private float clamp(float value) {
        return Math.max(0, Math.min(value, maxOffset()));
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index, String item);
    }
}
