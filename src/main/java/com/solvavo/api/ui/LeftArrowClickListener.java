/*
 * Moves the strip's arrowIndex back one item, unless it is already 0, and smoothly scrolls the
 * strip to that item's left position.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

final class LeftArrowClickListener implements View.OnClickListener {
	private HScrollView2 strip;
	
	LeftArrowClickListener(HScrollView2 strip_) {
		strip = strip_;
	}
	
	@Override
	public final void onClick(View v) {
		if (strip.arrowIndex > 0) {
			strip.arrowIndex--;

			View selectedView = strip.innerLayout.getChildAt(strip.arrowIndex);

			strip.smoothScrollTo(selectedView.getLeft(), 0);

			if (strip.arrowsEnabled
					&& KonyMain.mSDKVersion > 3) {
				strip.updateArrowVisibility();
			}
		}
	}
}
