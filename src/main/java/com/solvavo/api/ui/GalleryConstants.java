package com.solvavo.api.ui;

/** State keys that the image strips, galleries and grids report to their StateListener. */
public final class GalleryConstants {
	/** The selected item's index, as a Double. */
	public static final String SELECTED_INDEX = "selectedIndex";
}
