package com.solvavo.api.ui;

/** A view that reports its state to a StateListener. */
public interface StateAware {
	void setStateListener(StateListener listener);
}
