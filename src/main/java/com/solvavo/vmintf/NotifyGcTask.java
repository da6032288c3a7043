/*
 * Runnable that forwards to the VM's notifyV8GC when it runs.
 */
package com.solvavo.vmintf;

final class NotifyGcTask implements Runnable {
	private KonyJavaScriptVM vm;

	NotifyGcTask(KonyJavaScriptVM aVM) {
		vm = aVM;
	}

	public final void run() {
		vm.notifyV8GC();
	}
}
