// Stand-in for Google Play services: the location requests whose settings are to be checked.
package com.google.android.gms.location;

import java.util.ArrayList;

public final class LocationSettingsRequest {
	final ArrayList<LocationRequest> requests;

	LocationSettingsRequest(ArrayList<LocationRequest> requests) {
		this.requests = requests;
	}

	public static final class Builder {
		private final ArrayList<LocationRequest> requests = new ArrayList<LocationRequest>();

		public Builder addLocationRequest(LocationRequest request) {
			requests.add(request);
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest(requests);
		}
	}
}
