package com.solvavo.api.ui;

/** An image strip that scrolls sideways: item size in px, and arrow buttons with their images. */
public interface StripControl {
	void setItemWidth(int width);

	void setItemHeight(int height);

	void setArrowsEnabled(boolean enabled);

	void setLeftArrowImage(String image);

	void setRightArrowImage(String image);
}
