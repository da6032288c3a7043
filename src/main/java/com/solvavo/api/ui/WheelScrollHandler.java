package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs a picker wheel's animations a frame at a time, from its scroller: 1729 a fling (the rows
 * follow the scroller, then snap to a row), 1730 a snap (the rows finish or undo the part step they
 * are in, in the direction snapToItem chose: 1037 up, 1038 down), 1732 the bounce back from past a
 * linear end. When the rows stand still the middle one is the selection, and the wheel's listener
 * is told unless the user touched the wheel meanwhile.
 */
final class WheelScrollHandler extends Handler {
	private static final int FRAME_MS = 16;
	private final WheelView wheel;
	private int lastY;

	WheelScrollHandler(WheelView wheel) {
		super(Looper.getMainLooper());
		this.wheel = wheel;
	}

	@Override
	public void handleMessage(Message msg) {
		WheelView wheel = this.wheel;
		if (msg.obj == null) {
			// the first frame of an animation the wheel started
			lastY = wheel.scroller.getStartY();
		}
		boolean more = wheel.scroller.computeScrollOffset();
		int y = wheel.scroller.getCurrY();
		int delta = y - lastY;
		lastY = y;
		switch (msg.what) {
		case 1729:
			scrollBy(delta);
			if (wheel.reachedStart || wheel.reachedEnd) {
				wheel.scroller.forceFinished(true);
				more = false;
			}
			if (more) {
				next(1729);
			} else if (wheel.scrollOffset != 0 && !wheel.reachedStart && !wheel.reachedEnd) {
				wheel.snapToItem();
			} else {
				settle();
			}
			break;
		case 1730:
			int step = Math.min(Math.abs(delta), wheel.itemHeight - wheel.scrollOffset);
			if (!more) {
				// the last frame completes the step
				step = wheel.itemHeight - wheel.scrollOffset;
			}
			if (step > 0) {
				wheel.scrollOffset += step;
				wheel.shiftItems(wheel.settleState == 1037 ? -step : step);
			}
			if (wheel.scrollOffset != 0 && more) {
				next(1730);
			} else {
				wheel.scroller.forceFinished(true);
				settle();
			}
			break;
		case 1732:
			wheel.offsetChildren(wheel.reachedStart ? -delta : delta);
			if (more) {
				next(1732);
			} else {
				wheel.reachedStart = wheel.reachedEnd = false;
				wheel.requestLayout();
				settle();
			}
			break;
		default:
			break;
		}
	}

	private void next(int what) {
		Message msg = obtainMessage(what);
		msg.obj = this;
		sendMessageDelayed(msg, FRAME_MS);
	}

	/** Moves the rows by delta px, down when positive, as a drag does. */
	private void scrollBy(int delta) {
		if (delta == 0) {
			return;
		}
		if ((wheel.scrollDirection == 0 && delta > 0) || (wheel.scrollDirection == 1 && delta < 0)) {
			// turning back mid-row: the offset counts from the other row
			wheel.scrollOffset = wheel.itemHeight - wheel.scrollOffset + Math.abs(delta);
		} else {
			wheel.scrollOffset += Math.abs(delta);
		}
		wheel.shiftItems(delta);
	}

	private void settle() {
		wheel.isAnimating = false;
		wheel.scrollDirection = -1;
		wheel.updateSelectedIndex();
		if (wheel.listener != null && !wheel.touchedWhileAnimating) {
			wheel.listener.onItemClick(wheel, wheel.adapter.getEntry(wheel.selectedIndex));
		}
		wheel.touchedWhileAnimating = false;
	}
}
