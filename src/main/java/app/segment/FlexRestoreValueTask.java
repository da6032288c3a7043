/*
 * Runnable that restores one child value at the stored index. It is skipped unless the container
 * is in the restore state when it runs.
 */
package app.segment;

import com.solvavo.api.ui.LuaWidget;

final class FlexRestoreValueTask implements Runnable {

	private FlexContainer2 flexWidget;
	private Object value;
	private int index;

	FlexRestoreValueTask(FlexContainer2 widget, Object child, int position) {
		this.flexWidget = widget;
		this.value = child;
		this.index = position;
	}

	public final void run() {
		if (flexWidget.widgetState == LuaWidget.KONY_WIDGET_RESTORE)
			flexWidget.restoreChild(value, index);
	}
}
