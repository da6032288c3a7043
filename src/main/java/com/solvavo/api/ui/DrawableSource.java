package com.solvavo.api.ui;

import android.graphics.Typeface;
import android.widget.TextView;

/** A skin: how a widget's text and background look. */
public class DrawableSource {
	Integer textColor;
	Float textSize;
	Typeface typeface;

	/** Gives a text view the skin's font colour, size and face, where the skin has them. */
	public void applyTo(TextView view) {
		if (textColor != null) {
			view.setTextColor(textColor);
		}
		if (textSize != null) {
			view.setTextSize(textSize);
		}
		if (typeface != null) {
			view.setTypeface(typeface);
		}
	}
}
