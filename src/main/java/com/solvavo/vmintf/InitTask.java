/*
 * Runnable that initialises the VM on port 0 with no debug agent.
 */
package com.solvavo.vmintf;

final class InitTask implements Runnable {
	private KonyJavaScriptVM vm;

	InitTask(KonyJavaScriptVM aVM) {
		vm = aVM;
	}

	public final void run() {
		vm.initialize(0, null);
	}
}
