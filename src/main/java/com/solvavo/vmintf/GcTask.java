/*
 * Runnable that runs the VM's v8GC, then requests a JVM collection.
 */
package com.solvavo.vmintf;

final class GcTask implements Runnable {
	private KonyJavaScriptVM vm;

	GcTask(KonyJavaScriptVM aVM) {
		vm = aVM;
	}

	public final void run() {
		vm.v8GC();
		System.gc();
	}
}
