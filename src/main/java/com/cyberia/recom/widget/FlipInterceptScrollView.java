/*
 * A ScrollView that takes over a gesture for scrolling only while each move is more vertical than
 * horizontal, so horizontal drags stay with its children. lastX and lastY hold the previous move
 * position, and -1 means none has been recorded since the last ACTION_UP.
 */
package com.cyberia.recom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public final class FlipInterceptScrollView extends ScrollView {
	
	private float lastX;
	private float lastY;
	
	public FlipInterceptScrollView(Context context) {
		super(context);
		lastX = -1;
		lastY = -1;
	}
	
	public FlipInterceptScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		lastX = -1;
		lastY = -1;
	}
	
	public FlipInterceptScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		lastX = -1;
		lastY = -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			intercept = super.onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
			lastX = -1;
			lastY = -1;
			intercept = super.onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaX = -1;
			float deltaY = -1;
			// Deltas are measured only between two consecutive move events.
			if (lastX != -1 && lastY != -1) {
				deltaX = Math.abs(ev.getX() - lastX);
				deltaY = Math.abs(ev.getY() - lastY);
			}
			// The first move after a reset always goes to the ScrollView's own check. After that
			// it only goes there when vertical travel is larger, for example dx 3 and dy 10.
			if (lastX == -1 && lastY == -1 || deltaX < deltaY) {
				intercept = super.onInterceptTouchEvent(ev);
			}
			// The position is recorded on every move, whether or not the gesture was intercepted.
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		}
		return intercept;
	}
}
