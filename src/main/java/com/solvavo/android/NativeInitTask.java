/*
 * Runnable that loadProperties starts on its own thread to call StartupInitializer.prepareNative.
 */
package com.solvavo.android;

final class NativeInitTask implements Runnable {
    private StartupInitializer owner;

	NativeInitTask(StartupInitializer owner) {
		this.owner = owner;
    }

	@Override
	public final void run() {
		StartupInitializer.prepareNative();
    }
}
