/*
 * Runnable that, when a widget was given, invalidates the container and refreshes the stored child
 * view for that widget; with a null widget it does nothing.
 */
package app.segment;

import android.view.View;

final class FlexRefreshViewTask implements Runnable {
	private ConstraintLayout container;
	private FlexContainer2 widget;
	private View view;

	FlexRefreshViewTask(ConstraintLayout layout, FlexContainer2 pager,
			View child) {
		container = layout;
		widget = pager;
		view = child;
	}

	public final void run() {
		if (widget != null) {
			container.invalidate();
			container.refreshChild(widget, view);
		}
	}
}
