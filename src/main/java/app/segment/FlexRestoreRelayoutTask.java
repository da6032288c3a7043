/*
 * Runnable that calls restoreLayout on the container's layout, only if the container is in the
 * restore state when it runs.
 */
package app.segment;

import com.solvavo.api.ui.LuaWidget;

final class FlexRestoreRelayoutTask implements Runnable {

	private FlexContainer2 flexWidget;

	FlexRestoreRelayoutTask(FlexContainer2 widget) {
		this.flexWidget = widget;
	}

	public final void run() {
		if (flexWidget.widgetState == LuaWidget.KONY_WIDGET_RESTORE)
			flexWidget.flexLayout.restoreLayout();
	}
}
