package com.solvavo.api.ui;

/** Told which context menu item the user picked. */
public interface ContextMenuListener {
	void onItemSelected(ContextMenuItem item);
}
