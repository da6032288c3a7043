/*
 * Routes script calls for local notifications to LocalNotificationHelper by method index,
 * following the order of methodNames, and returns an array only from getNotifications.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.Library;
import com.solvavo.notification.LocalNotificationHelper;
import com.solvavo.vm.LuaError;

public final class LocalNotificationLib implements Library {
	private static String[] methodNames = {
		"create",
		"cancel",
		"setCallbacks",
		"getNotifications"
	};

	final public String[] getMethods() {
		return methodNames;
	}

	final public String getNameSpace() {
		return "kony.localnotifications";
	}

	final public Object[] execute(final int index, final Object[] params) {
		Object[] ret = null;
		int errCode = 0;
		switch (index) {
		case 0:
			LocalNotificationHelper.create(params);
			break;
		case 1:
			LocalNotificationHelper.cancel(params);
			break;
		case 2:
			errCode = LocalNotificationHelper.setCallbacks(params);
			break;
		case 3:
			ret = LocalNotificationHelper.getNotifications();
			break;
		}
		// Only the setCallbacks branch sets errCode, so only it can reach these checks: helper
		// code 1400 becomes LuaError 101 and 1401 becomes 102, while any other code returns
		// normally.
		if (errCode == 1400) {
			throw new LuaError(
					"Invalid number of arguments for kony.localnotifications API's",
					101);
		}

		if (errCode == 1401) {
			throw new LuaError("Illegal arguments for kony.localnotifications API's", 102);
		}

		return ret;

	}

}
