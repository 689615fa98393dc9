/*
 * A GridView that consumes every ACTION_MOVE event before normal dispatch, so dragging a finger
 * never scrolls the grid or reaches its children.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class GrapeGridView extends GridView {

	public GrapeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GrapeGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE){
			// Returning true reports the move as handled while skipping super, so down, up and
			// cancel events still dispatch normally.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

}
