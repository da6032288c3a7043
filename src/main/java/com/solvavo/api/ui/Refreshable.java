package com.solvavo.api.ui;

/** A view that lays its rows out again after they changed. */
public interface Refreshable {
	void relayout(boolean force);
}
