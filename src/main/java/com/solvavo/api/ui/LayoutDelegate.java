package com.solvavo.api.ui;

/** A view whose padding scales with a percentage, and that can be made touchable. */
public interface LayoutDelegate {
	void setScale(int percent);

	/** Applies the last scale again, after the padding changed. */
	void reapplyScale();

	void setTouchable(boolean touchable);

	boolean isTouchable();
}
