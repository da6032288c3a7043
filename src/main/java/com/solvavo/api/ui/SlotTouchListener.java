/*
 * Forwards each touch on its slot view to that view's gesture detector and reports the event
 * consumed only when the detector handled it.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

final class SlotTouchListener implements View.OnTouchListener {
	private SlotView slot;

	SlotTouchListener(SlotView slot) {
		this.slot = slot;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		return this.slot.gestureDetector.onTouchEvent(event)?true:false;
	}
}
