package app.segment;

final class FlexRefreshIndexTask implements Runnable {
	private ConstraintLayout container;
	private com.solvavo.api.ui.z widget;
	private int index;

	FlexRefreshIndexTask(ConstraintLayout layout, com.solvavo.api.ui.z pager, int ndx) {
		container = layout;
		widget = pager;
		index = ndx;
	}

	/**
	 * Skipped when the widget is null. This task refreshes by child index rather than by view.
	 */
	public final void run() {
		if (widget != null) {
			container.invalidate();
			container.refreshChildAt(widget, index);
		}
	}
}
