/*
 * Callback contract for VM start, pause, stop, messages and state changes.
 */
package com.solvavo.vm;

public interface VmLifecycleListener {

	void onMessage(String message);

	void onStart();

	void onPause();

	void onStop();

	void onStateChanged(String string, boolean isAppRunning);

}
