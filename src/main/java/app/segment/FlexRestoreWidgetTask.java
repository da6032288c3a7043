/*
 * Runnable that restores a given widget, with its value, at the stored index in the parent
 * container. It does nothing unless the parent is in the restore state when it runs.
 */
package app.segment;

import com.solvavo.api.ui.LuaWidget;

final class FlexRestoreWidgetTask implements Runnable {
	private FlexContainer2 flexWidget;
	private LuaWidget widget;
	private Object value;
	private int index;

	FlexRestoreWidgetTask(FlexContainer2 parent, LuaWidget child, Object obj, int ndx) {
		this.flexWidget = parent;
		this.widget = child;
		this.value = obj;
		this.index = ndx;
	}

	public final void run() {
		if (flexWidget.widgetState == LuaWidget.KONY_WIDGET_RESTORE)
			flexWidget.restoreWidget(widget, value, index);
	}
}
