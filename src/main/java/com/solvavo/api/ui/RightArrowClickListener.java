/*
 * Moves the strip's arrowIndex forward one item, unless it is already the last, and smoothly
 * scrolls the strip to that item's left position.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

final class RightArrowClickListener implements View.OnClickListener {
	private HScrollView2 strip;
	
	RightArrowClickListener(HScrollView2 strip_) {
		this.strip = strip_;
	}
	
	@Override
	public final void onClick(View v) {
		// With no items, size() - 1 is -1, so nothing happens.
		if (strip.arrowIndex < (strip.items.size() - 1)) {
			strip.arrowIndex++;

			View selectedView = strip.innerLayout
					.getChildAt(strip.arrowIndex);

			strip.smoothScrollTo(selectedView.getLeft(), 0);

			if (strip.arrowsEnabled
					&& KonyMain.mSDKVersion > 3) {
				strip.updateArrowVisibility();
			}
		}
	}
}
