package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

/**
 * Stand-in: the library list names this library, but no text of the runtime names a script
 * function of it (the permission functions are kony.application's: ApplicationLibrary), so it binds
 * no namespace and exposes no methods.
 */
public final class PermissionsLibrary extends JSLibrary {

	@Override
	public Object[] execute(int index, Object[] args) {
		return null;
	}
}
