package com.solvavo.api.location;

/** Base of the location managers; startup chooses Google Play services or the platform's. */
public abstract class BaseLocationManager {
	static boolean useGooglePlayServices;

	public static void setUseGooglePlayServices(boolean use) {
		useGooglePlayServices = use;
	}
}
