package com.solvavo.android;

/** Drops the entry point of the script context that is going, so that only the new one's runs. */
final class ResetHelper {
	static void reset() {
		KonyMain.entryFunction = null;
	}
}
