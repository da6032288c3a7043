/*
 * Handles taps on strip items: moves the highlight to the tapped item, scrolls it into view,
 * passes the tap to the strip's client listener, reports reaching a wrap edge, and syncs the arrow
 * position with the selection.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

final class ItemClickListener implements View.OnClickListener{
	private HScrollView2 strip;
	
	ItemClickListener(HScrollView2 strip_) {
		this.strip = strip_;
	}
	
	@Override
	public final void onClick(View v) {
		ViewGroup clickedViewParent = (ViewGroup) v;
		// v is the item container, and its first child is the widget stored in items; the index is
		// -1 if it is not found.
		int index = strip.items.indexOf(clickedViewParent.getChildAt(0));
		KonyApplication.getLogger().log(0, "KonyHScrollView2",
				"Index of Image clicked :" + index);

		if (index != strip.selectedIndex) {
			strip.updateItemBackground(strip.selectedIndex, false);

			strip.selectedIndex = index;

			strip.updateItemBackground(strip.selectedIndex, true);
		}

		strip.scrollToView(v);

		if (strip.clickListener != null) {
			strip.clickListener.onClick(v);
		}

		if (strip.scrollListener != null) {
			// The end is checked first, so with a single item and both wrap flags set, only
			// onEdgeReached(false) fires.
			if (strip.wrapAtEnd
					&& strip.selectedIndex == strip.items.size() - 1) {
				strip.scrollListener.onEdgeReached(false);
			} else if (strip.wrapAtStart && strip.selectedIndex == 0) {
				strip.scrollListener.onEdgeReached(true);
			}
		}
		
		strip.arrowIndex = strip.selectedIndex;

		if (strip.arrowsEnabled
				&& KonyMain.mSDKVersion > 3) {
			strip.updateArrowVisibility();
		}
	}
}
