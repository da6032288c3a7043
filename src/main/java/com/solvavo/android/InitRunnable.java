/*
 * When run, initializes BlurRegistry with the launch parameters, then sends message 4 to the main
 * handler.
 */
package com.solvavo.android;

import com.solvavo.api.ui.BlurRegistry;

final class InitRunnable implements Runnable {
	InitRunnable(KonyMain main) {
	}

	@Override
	public final void run() {
		BlurRegistry.init(KonyMain.launchParams);
		KonyMain.getMainHandler().sendEmptyMessage(4);
	}
}
