/*
 * Interface for reporting runtime errors: a code with a throwable, or a LuaError.
 */
package com.solvavo.libintf;

import com.solvavo.vm.LuaError;

public interface ErrorReporter {
	void showError(int errorCode, Throwable exception);

	void onError(LuaError exception);
}
