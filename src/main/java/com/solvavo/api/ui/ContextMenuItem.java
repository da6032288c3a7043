package com.solvavo.api.ui;

/** An item of a widget's long-press context menu; icon is an image name. */
public final class ContextMenuItem {
	public String id;
	public String title;
	public String icon;
	public boolean enabled = true;

	public ContextMenuItem(String id, String title, String icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
	}
}
