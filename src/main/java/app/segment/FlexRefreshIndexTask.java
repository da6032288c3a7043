/*
 * Runnable that, when a widget was given, invalidates the container and refreshes the child at the
 * stored index; with a null widget it does nothing.
 */
package app.segment;

final class FlexRefreshIndexTask implements Runnable {
	private ConstraintLayout container;
	private FlexContainer2 widget;
	private int index;

	FlexRefreshIndexTask(ConstraintLayout layout, FlexContainer2 pager, int ndx) {
		container = layout;
		widget = pager;
		index = ndx;
	}

	public final void run() {
		if (widget != null) {
			container.invalidate();
			container.refreshChildAt(widget, index);
		}
	}
}
