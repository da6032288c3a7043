package com.solvavo.api.ui;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

final class WheelGestureListener extends
		GestureDetector.SimpleOnGestureListener {
	private WheelView wheel;
	private Rect hitRect;
	private int hitIndex;

	WheelGestureListener(WheelView wheel) {
		this.wheel = wheel;
	}

	/**
	 * Scans from the topmost child and converts the row to an item index, removing the two linear
	 * padding rows or wrapping round a circular list. -1 means no row was hit.
	 */
	@Override
	public final boolean onDown(MotionEvent e) {
		int hit_x = (int) e.getX();
		int hit_y = (int) e.getY();
		int ret = -1;
		if (hitRect == null) {
			hitRect = new Rect();
		}
		Rect hitRect = this.hitRect;
		for (int i = wheel.getChildCount() - 1; i >= 0; i--) {
			View v = wheel.getChildAt(i);
			if (v.getVisibility() != View.VISIBLE)
				continue;
			v.getHitRect(hitRect);
			if (hitRect.contains(hit_x, hit_y)) {
				ret = (i + (wheel.wrapMode == 1985 ? wheel.firstIndex - 2: wheel.firstIndex)) % wheel.itemCount;
				break;
			}
		}
		hitIndex = ret;
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y) {
		// Flings are velocity-scaled to 75% and run only for vertical drags away from an edge.
		// Returning true keeps onTouchEvent from snapping or selecting on the same ACTION_UP.
		if (wheel.isVerticalDrag && !wheel.reachedStart && !wheel.reachedEnd) {
			wheel.isAnimating = true;
			wheel.scroller.fling(0, 0, 0, (int) (y * 0.75), 0, 0,
					Integer.MIN_VALUE, Integer.MAX_VALUE);
			wheel.handler.sendEmptyMessage(1729);
			return true;
		}
		return false;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		if (hitIndex >= 0) {
			wheel.scrollToItem(hitIndex);
		} else {
			// reset the color, if it was tapped outside the selected area
			if (wheel.selectedTextColor != -1) {
				((TextView)wheel.getChildAt(2)).setTextColor(wheel.selectedTextColor);
			}
		}
		// Notifies only when a row was hit and the selection is a real item (every circular one is).
		if ((wheel.listener != null) && (wheel.wrapMode == 1984 || wheel.selectedIndex <= wheel.itemCount - 1 - 4)) {
			if (hitIndex >= 0){
				wheel.listener.onItemClick(wheel, wheel.adapter.getEntry(wheel.selectedIndex));
			}
		}
		return true;
	}		

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		// Blocks the ACTION_UP path in WheelView from also firing the listener for a tap.
		wheel.tapEnabled = false;
		return true;
	}
}
