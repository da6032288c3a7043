/*
 * Runnable that restores children from the stored argument array, but only if the container is
 * still in the restore state when it runs.
 */
package app.segment;

import com.solvavo.api.ui.LuaWidget;

final class FlexRestoreArrayTask implements Runnable {

	private FlexContainer2 flexWidget;
	private Object[] args;

	FlexRestoreArrayTask(FlexContainer2 widget, Object[] args) {
		this.flexWidget = widget;
		this.args = args;
	}

	public final void run() {
		if (flexWidget.widgetState == LuaWidget.KONY_WIDGET_RESTORE)
			flexWidget.restoreChildren(args);
	}
}
