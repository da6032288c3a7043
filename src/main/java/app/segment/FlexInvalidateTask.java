package app.segment;

final class FlexInvalidateTask implements Runnable {
	private ConstraintLayout container;

	private FlexContainer2 widget;

	private int index;

	FlexInvalidateTask(ConstraintLayout layout, FlexContainer2 pager, int nx) {
		container = layout;
		widget = pager;
		index = nx;
	}

	/**
	 * Unlike the refresh tasks, this runs even when the widget is null.
	 */
	public final void run() {
		container.invalidate();
		container.updateChildAt(widget, index);
	}
}
