package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * Base of the widgets that scripts create: a script property set on a widget arrives as
 * setTable(key, value), and getTable reads it back.
 */
public abstract class LuaWidget extends LuaTable {
	/** The state of a widget whose view is not rendered (kept as a backup). */
	public static final int KONY_WIDGET_BACKUP = 1;

	public int widgetState;

	/** The widget's view. */
	public abstract View getWidget();

	public int getWidgetState() {
		return widgetState;
	}

	/** The script property that holds the widget's id. */
	public static final String ATTR_WIDGET_ID = "id";

	/** The widget's properties, as an alert shows a widget. */
	public String getPropertiesInfo() {
		return getClass().getSimpleName() + map;
	}
}
