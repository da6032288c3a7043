package com.solvavo.gcm;

/**
 * The push registration state, which the runtime resets when it restarts. Push messaging is not
 * part of this runtime (PushLibrary exposes nothing), so there is no state to reset.
 */
public final class PushRegistrar {
	public static void reset() {
	}
}
