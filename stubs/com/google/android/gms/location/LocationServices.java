// Stand-in for Google Play services: the location services, done locally on the device's
// LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
	public static final Api API = new Api();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
	public static final SettingsApi SettingsApi = new SettingsApi();
	public static final GeofencingApi GeofencingApi = new GeofencingApi();
}
