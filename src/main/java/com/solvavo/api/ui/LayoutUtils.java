package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;

/** Margins and padding of a widget's wrapper layout, given as {left, top, right, bottom} in px. */
public final class LayoutUtils {

	public static void applyMargins(int[] margins, View container, LinearLayout.LayoutParams params) {
		params.setMargins(margins[0], margins[1], margins[2], margins[3]);
		container.setLayoutParams(params);
	}

	public static void applyPadding(int[] padding, LinearLayout layout, LinearLayout.LayoutParams params) {
		layout.setPadding(padding[0], padding[1], padding[2], padding[3]);
		layout.setLayoutParams(params);
	}

	/** The height left inside a height after its top and bottom margins. */
	public static int adjustHeight(int height, int[] margins) {
		return height - margins[1] - margins[3];
	}
}
