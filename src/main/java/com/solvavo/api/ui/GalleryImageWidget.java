package com.solvavo.api.ui;

import android.content.Context;
import android.view.Gravity;

/**
 * The ImageWidget of the scrolling strips, galleries and slots: it can take focus, sit at the
 * start or end of its container, and fill its cell (display mode one) or crop to it (mode three)
 * instead of fitting in it.
 */
public class GalleryImageWidget extends ImageWidget {
	public GalleryImageWidget(Context context) {
		super(context);
	}

	public void setFocusOptions(boolean focusable, boolean focusableInTouchMode) {
		setFocusable(focusable);
		setFocusableInTouchMode(focusableInTouchMode);
	}

	public void alignStart() {
		setGravity(Gravity.START | (gravity & Gravity.VERTICAL_GRAVITY_MASK));
	}

	public void alignEnd() {
		setGravity(Gravity.END | (gravity & Gravity.VERTICAL_GRAVITY_MASK));
	}

	public void applyModeOne() {
		setScaleType(ScaleType.FIT_XY);
	}

	public void applyModeThree() {
		setScaleType(ScaleType.CENTER_CROP);
	}
}
