package com.solvavo.js.api;

import com.solvavo.libintf.Library;

import app.segment.RuntimePermissions;

/**
 * kony.application: the runtime permission functions its error texts name, checkPermission(code
 * or name[, options]) and requestPermission(code or name, callback[, options]).
 */
public final class ApplicationLibrary implements Library {
	private static final String[] methodNames = {"checkPermission", "requestPermission"};

	@Override
	public Object[] execute(int index, Object[] args) {
		if (index == 0) {
			return RuntimePermissions.PermissionWaiter.checkPermission(args);
		}
		RuntimePermissions.PermissionWaiter.requestPermissionApi(args);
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
