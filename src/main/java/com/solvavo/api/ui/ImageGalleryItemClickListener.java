/*
 * Handles a tap on a gallery cell: it stores the tapped position as the owner's selection and
 * reports it to any state listener as a Double under SELECTED_INDEX. It then takes focus and
 * repaints the backgrounds, and finally passes the tapped view to any click listener.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGalleryItemClickListener implements AdapterView.OnItemClickListener {

	private ImageGalleryView owner;

	ImageGalleryItemClickListener(ImageGalleryView ownerView) {
		owner = ownerView;
	}

	public final void onItemClick(AdapterView adapterview, View view, int i,
			long l) {
		owner.selectedIndex = i;

		if (owner.stateListener != null)
			owner.stateListener.updateState(GalleryConstants.SELECTED_INDEX, new Double(Integer.valueOf(
					owner.selectedIndex).intValue()));

		owner.requestFocusFromTouch();
		owner.updateSelection(0);
		if (owner.clickListener != null)
			owner.clickListener.onClick(view);

	}
}
