/*
 * Re-arms the idle timer. It clears any pending timeout and then, unless paused, posts
 * KonyMain.idleTimeoutRunnable after the time remaining. For example, a 300000 ms timeout with the
 * last input 100000 ms ago gives a 200000 ms delay.
 */
package com.solvavo.android;

import android.os.SystemClock;

final class IdleTimeoutRunnable implements Runnable {
	@Override
	public final void run() {
		KonyMain.unregisterIdleTimeout();
		if (!KonyMain.idleTimeoutPaused) {
			KonyApplication.getLogger().log(0, KonyMain.TAG, "Registering for idle timeout : " + (KonyMain.idleTimeout - (SystemClock.elapsedRealtime() - KonyMain.lastInteractionTime)));
			KonyMain.idleHandler.postDelayed(KonyMain.idleTimeoutRunnable, KonyMain.idleTimeout - (SystemClock.elapsedRealtime() - KonyMain.lastInteractionTime));
		}

	}
}
