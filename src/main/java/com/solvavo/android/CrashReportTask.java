/*
 * UI-thread task that converts a crash throwable to a LuaError and reports it through the owning
 * initializer's onError.
 */
package com.solvavo.android;

import com.solvavo.vm.LuaErrorUtil;

final class CrashReportTask implements Runnable {
    private CrashHandler handler;
	private Throwable error;

	CrashReportTask(CrashHandler crashHandler, Throwable th) {
	    this.handler = crashHandler;
	    this.error = th;
    }

	@Override
	public final void run() {
	    this.handler.owner.onError(LuaErrorUtil.toLuaError(error));
    }
}
