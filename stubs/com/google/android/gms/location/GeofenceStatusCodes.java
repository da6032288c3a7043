// Stand-in for Google Play services: status codes of the geofencing calls.
package com.google.android.gms.location;

public final class GeofenceStatusCodes {
	public static final int GEOFENCE_NOT_AVAILABLE = 1000;

	public static String getStatusCodeString(int statusCode) {
		return statusCode == GEOFENCE_NOT_AVAILABLE ? "GEOFENCE_NOT_AVAILABLE" : "unknown status code: " + statusCode;
	}
}
