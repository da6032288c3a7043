/*
 * Static registry of APM providers plus an active flag. Null listeners are ignored, the list is
 * created on first registration, the same provider can be added more than once, and unregister
 * removes one occurrence.
 */
package com.solvavo.apm;

import java.util.ArrayList;

public final class KonyAPM {

	private static boolean active;
	static ArrayList<IKonyAPMProvider> providers;

	public static void registerListener(IKonyAPMProvider listener) {
		if (listener == null)
			return;

		if (providers == null) {
			providers = new ArrayList<IKonyAPMProvider>();
		}

		providers.add(listener);
	}

	public static void unregisterListener(IKonyAPMProvider listener) {
		if (listener == null || providers == null)
			return;

		providers.remove(listener);
	}

	public static int getProviderCount() {
		return providers != null ? providers.size() : 0;
	}

	public static boolean isActive() {
		return active;
	}

	static void setActive(boolean flag) {
		active = flag;
	}

}
