package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

/**
 * Stand-in: the library list names this library, but nothing in the runtime does its work, so it
 * binds no namespace and exposes no methods.
 */
public final class AnalyticsLibrary extends JSLibrary {

	@Override
	public Object[] execute(int index, Object[] args) {
		return null;
	}
}
