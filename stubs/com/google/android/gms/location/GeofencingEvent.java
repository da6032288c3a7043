// Stand-in for Google Play services: the geofence event that GeofencingApi puts in the intent it
// sends to the app's PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
	static final String EXTRA_ERROR = "gms.location.geofence.error";
	static final String EXTRA_TRANSITION = "gms.location.geofence.transition";
	static final String EXTRA_IDS = "gms.location.geofence.ids";
	static final String EXTRA_LOCATION = "gms.location.geofence.location";

	private final Intent intent;

	private GeofencingEvent(Intent intent) {
		this.intent = intent;
	}

	/** null for an intent that holds no geofence event. */
	public static GeofencingEvent fromIntent(Intent intent) {
		return intent.hasExtra(EXTRA_ERROR) || intent.hasExtra(EXTRA_TRANSITION) ? new GeofencingEvent(intent) : null;
	}

	public boolean hasError() {
		return intent.hasExtra(EXTRA_ERROR);
	}

	public int getGeofenceTransition() {
		return intent.getIntExtra(EXTRA_TRANSITION, -1);
	}

	public Location getTriggeringLocation() {
		return intent.getParcelableExtra(EXTRA_LOCATION);
	}

	/** Fences that carry only their request id, as the event lists them. */
	public List<Geofence> getTriggeringGeofences() {
		ArrayList<Geofence> fences = new ArrayList<Geofence>();
		for (String id : intent.getStringArrayListExtra(EXTRA_IDS)) {
			fences.add(new Geofence(id, 0, 0, 0, getGeofenceTransition(), Long.MAX_VALUE));
		}
		return fences;
	}
}
