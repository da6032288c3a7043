package com.solvavo.api.ui;

/** Told that a row of a sectioned list was tapped: its flat index, and false when the tap unchecked it. */
public interface SegmentListener {
	void onItemClick(int flatIndex, boolean changed);
}
