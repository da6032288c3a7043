package com.solvavo.api.ui;

/** Told which menu entry the user picked. */
public interface MenuListener {
	void onMenuItemSelected(MenuEntry entry);
}
