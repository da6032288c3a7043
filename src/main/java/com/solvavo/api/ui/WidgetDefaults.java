package com.solvavo.api.ui;

import java.util.Hashtable;

/** The properties a widget has before the script's: a segment is shown. */
public final class WidgetDefaults {
	private WidgetDefaults() {
	}

	public static Hashtable segmentDefaults() {
		Hashtable defaults = new Hashtable();
		defaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
		return defaults;
	}
}
