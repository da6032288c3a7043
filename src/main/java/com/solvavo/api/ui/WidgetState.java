package com.solvavo.api.ui;

/** Names under which a text widget reports its selection to its StateListener. */
public final class WidgetState {
	public static final String SELECTION_START = "selectionStart";
	public static final String SELECTION_END = "selectionEnd";
}
