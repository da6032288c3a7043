package com.solvavo.api.ui;

/**
 * Told when a view's state that scripts can read changes (a selected index, a line count, ...);
 * values are Double, Boolean, LuaTable or null.
 */
public interface StateListener {
	void updateState(String key, Object value);
}
