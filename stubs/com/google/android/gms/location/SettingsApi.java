// Stand-in for Google Play services: checks that the device's location providers that the
// requests need are switched on; otherwise the user would have to change the settings.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {
	public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
		LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		int code = LocationSettingsStatusCodes.SUCCESS;
		for (LocationRequest r : request.requests) {
			if (!manager.isProviderEnabled(r.provider())) {
				code = LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
			}
		}
		return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(code)));
	}
}
