/*
 * Lets scripts set, clear and read a single uncaught exception handler function through static
 * setter and getter calls.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public final class UncaughtHandlerLib implements Library {
	private static String[] methodNames = {
		"setUncaughtExceptionHandler",
		"getUncaughtExceptionHandler"
	};

	final public String[] getMethods() {
		return methodNames;
	}

	final public String getNameSpace() {
		return "kony.lang";
	}

	final public Object[] execute(int id, Object[] arg) {
		switch (id) {
		case 0:
			// With no arguments, or an arg[0] that is neither nil nor a Function, the call does
			// nothing and the current handler stays.
			if (arg != null && arg.length > 0) {
				// a nil argument clears the handler
				if (arg[0] == null || arg[0] == LuaNil.nil) {
					KonyMain.setUncaughtExceptionHandler((Function) null);
				} else if (arg[0] instanceof Function) {
					KonyMain.setUncaughtExceptionHandler((Function) arg[0]);
				}
			}
			break;
		case 1: {
			final Function f = KonyMain.getUncaughtExceptionHandler();
			// When no handler is set, this returns null rather than a one-element array.
			if (f != null)
				return new Object[] {f};
			break;
		}
		}
		return null;
	}
};
