// Stand-in for Google Play services: geofences to add, and whether to report ENTER at once for
// those the device is already in.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {
	public static final int INITIAL_TRIGGER_ENTER = 1;

	final List<Geofence> geofences;
	final int initialTrigger;

	GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
		this.geofences = geofences;
		this.initialTrigger = initialTrigger;
	}

	public static final class Builder {
		private final ArrayList<Geofence> geofences = new ArrayList<Geofence>();
		private int initialTrigger;

		public Builder setInitialTrigger(int initialTrigger) {
			this.initialTrigger = initialTrigger;
			return this;
		}

		public Builder addGeofences(List<Geofence> fences) {
			geofences.addAll(fences);
			return this;
		}

		public GeofencingRequest build() {
			return new GeofencingRequest(geofences, initialTrigger);
		}
	}
}
