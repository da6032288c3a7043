package com.solvavo.api.ui;

/**
 * The item widgets (image strips, slots, image lists): items of text and value (or image url and
 * label), sizes in px.
 */
public interface BaseWidget {
	void addItem(String text, String value);

	void removeAt(int index);

	void removeAll();

	void refresh();

	void cleanup();

	void setFocus();

	void setWidth(int width);

	void setHeight(int height);

	void setWeight(float weight);

	void setSpacing(int spacing);
}
