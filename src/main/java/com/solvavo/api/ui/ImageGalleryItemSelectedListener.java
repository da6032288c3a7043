/*
 * Mirrors the gallery tap handler for selection changes. It stores the new position, reports it to
 * any state listener, then takes focus and repaints so the selected cell shows the selected
 * background.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGalleryItemSelectedListener implements
		android.widget.AdapterView.OnItemSelectedListener {

	private ImageGalleryView owner;

	ImageGalleryItemSelectedListener(ImageGalleryView ownerview) {
		owner = ownerview;
	}

	public final void onItemSelected(AdapterView<?> adapterview, View view, int i,
			long l) {
		owner.selectedIndex = i;

		if (owner.stateListener != null)
			owner.stateListener.updateState(GalleryConstants.SELECTED_INDEX,
                                                new Double(Integer.valueOf(owner.selectedIndex)
                                                    .intValue()));
		owner.requestFocusFromTouch();
		owner.updateSelection(0);

	}

	/**
	 * Clearing the selection leaves selectedIndex at its last value.
	 */
	public final void onNothingSelected(AdapterView<?> adapterview) {

	}


}
