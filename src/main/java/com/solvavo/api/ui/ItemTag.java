package com.solvavo.api.ui;

/**
 * What a sectioned list keeps on each row: the row's own skin (null for the list's), whether a tap
 * selects it, and the image that shows its check (tagged with its Boolean state).
 */
public final class ItemTag {
	public DrawableSource skin;
	public boolean selectable = true;
	public ImageWidget checkImage;

	/** Releases the check image. */
	public void cleanup() {
		if (checkImage != null) {
			checkImage.cleanup();
			checkImage = null;
		}
	}
}
