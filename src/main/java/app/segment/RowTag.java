package app.segment;

import com.solvavo.api.ui.DrawableSource;

/**
 * The tag of a SegmentView row: whether it takes clicks, its skin and the widget that shows its
 * selection (a check image).
 */
public final class RowTag {
	public boolean clickable = true;
	public DrawableSource background;
	public Object widget;

	/** The row is dropped: its skin and widget are let go. */
	public void cleanup() {
		background = null;
		widget = null;
	}
}
