package app.segment;

/** Told of a click on a row of a sectioned list (SegmentView): its section, row and new selection. */
public interface AnimationOptions {
	void notifyItemClick(int section, int row, boolean selected);
}
