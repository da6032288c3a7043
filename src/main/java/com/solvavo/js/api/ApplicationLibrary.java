package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

import app.segment.RuntimePermissions;

/**
 * kony.application: the runtime permission functions its error texts name, checkPermission(code
 * or name[, options]) and requestPermission(code or name, callback[, options]); and the idle timeout
 * of KonyMain: registerForIdleTimeout(minutes, callback) and unregisterForIdleTimeout().
 */
public final class ApplicationLibrary implements Library {
	private static final String[] methodNames = {"checkPermission", "requestPermission", "registerForIdleTimeout",
			"unregisterForIdleTimeout"};

	@Override
	public Object[] execute(int index, Object[] args) {
		if (index == 0) {
			return RuntimePermissions.PermissionWaiter.checkPermission(args);
		}
		if (index == 2) {
			if (args.length < 2 || !(args[0] instanceof Number) || !(args[1] instanceof Function)) {
				throw new LuaError(101, "Error", "kony.application.registerForIdleTimeout: invalid arguments");
			}
			KonyMain.registerIdleTimeout((long) (((Number) args[0]).doubleValue() * 60000), (Function) args[1]);
		} else if (index == 3) {
			KonyMain.cancelIdleTimeout();
		} else {
			RuntimePermissions.PermissionWaiter.requestPermissionApi(args);
		}
		return null;
	}

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return "kony.application";
	}
}
