/*
 * Destroys the KonyWeb it was given whenever this Runnable is run.
 */
package com.solvavo.api.ui;

final class CleanupRunnable implements Runnable {
	private KonyWeb web;

	CleanupRunnable(KonyWeb web) {
		this.web = web;
	}

	@Override
	public final void run() {
		web.destroy();
	}
}
