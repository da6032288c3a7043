package com.solvavo.vmintf;

import com.solvavo.libintf.Library;

/** Static entry points into the script VM for the libraries. */
public final class KonyJSVM {

	/** Makes a script object through the constructor at the dotted path and gives its Java peer. */
	public static Object createJSObject(String path, Object[] args) {
		return KonyJavaScriptVM.construct(path, args);
	}

	/** Keeps the script object behind a reference alive until disposePersistent. */
	public static long createPersistent(long jsRef) {
		return KonyJavaScriptVM.createPersistent(jsRef);
	}

	public static void disposePersistent(long jsRef) {
		KonyJavaScriptVM.disposePersistent(jsRef);
	}

	public static void disposeContext(Library[] libraries) {
		KonyJavaScriptVM.disposeContext(libraries);
	}

	/**
	 * The native engine hooked crash signals of its own code here. On Rhino the VM is Java code:
	 * its faults are Java exceptions, which reach the default uncaught exception handler, so there
	 * is no signal of the VM to hook.
	 */
	public static void registerSignalHandler() {
	}
}
