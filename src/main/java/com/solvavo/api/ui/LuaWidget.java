package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * Base of the widgets that scripts create: a script property set on a widget arrives as
 * setTable(key, value), and getTable reads it back.
 */
public abstract class LuaWidget extends LuaTable {
	/** The key of the widget's id property. */
	public static final String ATTR_WIDGET_ID = "id";

	/** The widget's properties, as an alert shows a widget. */
	public String getPropertiesInfo() {
		return getClass().getSimpleName() + map;
	}
}
