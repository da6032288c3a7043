package app.segment;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * Told when a widget in a segment's row changes a property by itself (a value typed or picked):
 * the row's data takes the change, and the property is reset from the template when the row's
 * view is bound to another row.
 */
public interface RowListener {
	void onRowEvent(LuaWidget widget, WidgetEvent event, LuaTable changed);

	void onRowProperty(LuaWidget.SegUIWidgetType type, String property);
}
