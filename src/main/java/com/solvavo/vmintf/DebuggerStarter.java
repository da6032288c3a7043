/*
 * Runnable that initialises the VM, creating a debug agent on the given port unless debugging is
 * disabled.
 */
package com.solvavo.vmintf;

import com.solvavo.android.KonyMain;
import com.solvavo.js.debug.JSDebugAgent;

final class DebuggerStarter implements Runnable {
	private KonyJavaScriptVM vm;
	private int debugPort;

	DebuggerStarter(KonyJavaScriptVM aVM, int port) {
		vm = aVM;
		debugPort = port;
	}

	public final void run() {
		// Without debugging, start on port 0 with the current agent
		if (KonyMain.debuggerDisabled) {
			vm.initialize(0, vm.debugAgent);
		} else {
			// The agent is stored on the VM first, so the VM field and the initialize argument are
			// the same instance.
			vm.debugAgent = new JSDebugAgent(debugPort);
			vm.initialize(debugPort, vm.debugAgent);
		}
	}
}
