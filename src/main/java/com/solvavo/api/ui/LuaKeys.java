package com.solvavo.api.ui;

/** Names under which a label's style table and read-only state reach scripts. */
public final class LuaKeys {
	public static final String LETTER_SPACING = "letterSpacing";
	public static final String STRIKE_THROUGH = "strikeThrough";
	public static final String LINE_HEIGHT = "lineHeight";
	public static final String LINE_COUNT = "lineCount";
	public static final String TEXT_STYLE = "textStyle";
	public static final String FONT_METRICS = "fontMetrics";
}
