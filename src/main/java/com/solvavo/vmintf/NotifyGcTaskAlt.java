/*
 * Runnable whose run simply calls notifyV8GC on the held VM.
 */
package com.solvavo.vmintf;

final class NotifyGcTaskAlt implements Runnable {
	private KonyJavaScriptVM vm;

	NotifyGcTaskAlt(KonyJavaScriptVM aVM) {
		vm = aVM;
	}

	public final void run() {
		vm.notifyV8GC();
	}
}
