/*
 * When run, calls refreshUi on the held KonyMain, the same call ActivityRefreshRunnable makes.
 */
package com.solvavo.android;

final class ActivityRestartRunnable implements Runnable {
	private KonyMain activity;

	ActivityRestartRunnable(KonyMain main) {
		this.activity = main;
	}

	@Override
	public final void run() {
		this.activity.refreshUi();
	}
}
