/*
 * Restarts the JavaScript runtime. It stops any debug agent, disposes the context with the shared
 * library table, drops pending main-handler messages 1 and 7, resets RuntimeState, then starts a
 * new context marked as not started.
 */
package com.solvavo.android;

import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

final class RestartRuntimeRunnable implements Runnable {
	RestartRuntimeRunnable(ShutdownRunnable shutdown) {
	}

	@Override
	public final void run() {
		if (RuntimeState.debugAgent != null) {
			RuntimeState.debugAgent.stop();
			RuntimeState.debugAgent = null;
		}

		KonyJSVM.disposeContext(LibraryRegistry.getLibraries());
		KonyMain.getMainHandler().removeMessages(1);
		KonyMain.getMainHandler().removeMessages(7);
		System.gc();
		RuntimeState.resetState();
		// Created after resetState, so the new agent uses whatever context RuntimeState holds
		// after the reset.
		if (RuntimeState.isDebugMode() && KonyMain.getAppType() == 3) {
			RuntimeState.debugAgent = new JSDebugAgent(RuntimeState.getContext());
		}

		((KonyJavaScriptVM) KonyMain.getVM()).startContext(RuntimeState.getContext(), RuntimeState.debugAgent);
		RuntimeState.setStarted(false);
		// Only app type 0 also clears the reloading, pendingLoad and pendingStart flags.
		if (KonyMain.getAppType() == 0) {
			RuntimeState.reloading = false;
			RuntimeState.pendingLoad = false;
			RuntimeState.pendingStart = false;
		}

	}
}
