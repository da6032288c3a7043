package com.solvavo.js.api;

import com.solvavo.android.KonyMain;

/**
 * The script functions that the kony.* libraries keep: the React Native bridge's callback and the
 * uncaught-exception handler. reset lets them go with their script context.
 */
public final class JsStateRegistry {
	public static void reset() {
		ReactNativeLibrary.callback = null;
		KonyMain.setUncaughtExceptionHandler(null);
	}
}
