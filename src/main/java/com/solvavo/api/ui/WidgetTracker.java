package com.solvavo.api.ui;

/** The widgets the scripts made that the runtime finds again: the forms by id. cleanup forgets them. */
public final class WidgetTracker {
	private static final WidgetTracker instance = new WidgetTracker();

	public static WidgetTracker getInstance() {
		return instance;
	}

	public void cleanup() {
		KonyScripts.forgetForms();
	}
}
