package com.solvavo.api.ui;

/** An entry of a form's options menu or a button's context menu. */
public final class MenuEntry {
	public String id;
	public String title;
	public boolean visible = true;

	public MenuEntry(String id, String title) {
		this.id = id;
		this.title = title;
	}
}
