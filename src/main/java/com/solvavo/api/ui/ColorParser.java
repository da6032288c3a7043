package com.solvavo.api.ui;

import android.graphics.Color;

/** Colours as scripts give them. */
public final class ColorParser {

	/**
	 * A hex string "RRGGBB" or "AARRGGBB" (with or without '#'), or a number holding the ARGB
	 * value; null for anything else.
	 */
	public static Integer parseColor(Object value) {
		if (value instanceof Number) {
			return (int) ((Number) value).longValue();
		}
		if (!(value instanceof String)) {
			return null;
		}
		String s = ((String) value).trim();
		try {
			return Color.parseColor(s.startsWith("#") ? s : "#" + s);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
