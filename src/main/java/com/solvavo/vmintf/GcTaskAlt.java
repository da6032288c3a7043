/*
 * Runnable calling the VM's v8GC followed by a JVM garbage collection request.
 */
package com.solvavo.vmintf;

final class GcTaskAlt implements Runnable {
	private KonyJavaScriptVM vm;

	GcTaskAlt(KonyJavaScriptVM aVM) {
		vm = aVM;
	}

	public final void run() {
		vm.v8GC();
		System.gc();
	}
}
