/*
 * Runnable that requests a layout pass on the container's layout, only if the container is in the
 * restore state when it runs.
 */
package app.segment;

import com.solvavo.api.ui.LuaWidget;

final class FlexRequestLayoutTask implements Runnable {
	private FlexContainer2 flexWidget;

	FlexRequestLayoutTask(FlexContainer2 widget) {
		this.flexWidget = widget;
	}

	public final void run() {
		if (flexWidget.widgetState == LuaWidget.KONY_WIDGET_RESTORE)
			flexWidget.flexLayout.requestLayout();
	}
}
