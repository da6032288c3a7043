/*
 * Passes each touch on a SlotViewV2 to its gesture detector and returns true only when the
 * detector handled the event.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

final class SlotTouchListenerV2 implements View.OnTouchListener {
	private SlotViewV2 slot;

	SlotTouchListenerV2(SlotViewV2 slot) {
		this.slot = slot;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		return this.slot.gestureDetector.onTouchEvent(event)?true:false;
	}
}
