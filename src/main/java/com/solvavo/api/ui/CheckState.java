package com.solvavo.api.ui;

/** Told when a scrolling list reaches its first (true) or last (false) item. */
public interface CheckState {
	void onEdgeReached(boolean atStart);
}
