package app.segment;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;

/**
 * A change of a widget in a segment's row: the row's view, the row data key that the widget is
 * bound to (widgetDataMap), the row's template copy and the value the row data takes.
 */
public final class WidgetEvent {
	public final View view;
	public final Object key;
	public LuaWidget targetWidget;
	public Object value;

	public WidgetEvent(View view, Object key) {
		this.view = view;
		this.key = key;
	}

	/** The widget changed to the properties of table, which becomes its row data value. */
	public void apply(LuaWidget widget, Object table) {
		value = table;
	}
}
