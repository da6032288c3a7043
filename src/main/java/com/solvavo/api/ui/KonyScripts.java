package com.solvavo.api.ui;

import com.solvavo.vm.Function;

/** Calls into the app's script. */
public final class KonyScripts {

	/** Calls a script function with no arguments; anything else is ignored. */
	public static Object[] callFunction(Object function) {
		if (function instanceof Function) {
			try {
				return ((Function) function).execute(null);
			} catch (Exception e) {
				com.solvavo.android.KonyApplication.getLogger().log(2, "KonyScripts", String.valueOf(e));
			}
		}
		return null;
	}
}
