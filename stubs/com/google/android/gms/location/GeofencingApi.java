// Stand-in for Google Play services: keeps the app's geofences and watches every location fix the
// device gets (the passive provider). When a fix crosses a fence, the transition goes to the
// fence's PendingIntent as a GeofencingEvent. As on a device, switching location off drops the
// fences and sends GEOFENCE_NOT_AVAILABLE.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GeofencingApi implements android.location.LocationListener {
	private final ArrayList<Fence> fences = new ArrayList<Fence>();
	private Context context;
	private LocationManager manager;

	private static final class Fence {
		final Geofence geofence;
		final PendingIntent intent;
		boolean inside;

		Fence(Geofence geofence, PendingIntent intent) {
			this.geofence = geofence;
			this.intent = intent;
		}
	}

	public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
		// The client gives only its context and its connection is not checked; Play services
		// throws IllegalStateException for a client that is not connected.
		context = client.getContext();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (!lm.isLocationEnabled()) {
			return new PendingResult<Status>(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
		}
		Location last = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		// Any number of fences is kept here, whereas Play services refuses a request that would
		// pass 100 active geofences per app, with GEOFENCE_TOO_MANY_GEOFENCES.
		for (Geofence geofence : request.geofences) {
			remove(geofence.getRequestId());
			Fence fence = new Fence(geofence, intent);
			fences.add(fence);
			fence.inside = last != null && geofence.contains(last);
			if (fence.inside && (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
				send(fence, Geofence.GEOFENCE_TRANSITION_ENTER, last);
			}
		}
		if (manager == null) {
			manager = lm;
			manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this, Looper.getMainLooper());
		}
		return new PendingResult<Status>(new Status(0));
	}

	public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
		for (String id : requestIds) {
			remove(id);
		}
		stopIfEmpty();
		return new PendingResult<Status>(new Status(0));
	}

	private void remove(String requestId) {
		Iterator<Fence> it = fences.iterator();
		while (it.hasNext()) {
			if (it.next().geofence.getRequestId().equals(requestId)) {
				it.remove();
			}
		}
	}

	private void stopIfEmpty() {
		if (fences.isEmpty() && manager != null) {
			manager.removeUpdates(this);
			manager = null;
		}
	}

	private void send(Fence fence, int transition, Location location) {
		if ((fence.geofence.transitionTypes & transition) == 0) {
			return;
		}
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(fence.geofence.getRequestId());
		Intent event = new Intent();
		event.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
		event.putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, ids);
		event.putExtra(GeofencingEvent.EXTRA_LOCATION, location);
		send(fence, event);
	}

	private void send(Fence fence, Intent event) {
		try {
			fence.intent.send(context, 0, event);
		} catch (PendingIntent.CanceledException e) {
			fences.remove(fence);
		}
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		for (Fence fence : new ArrayList<Fence>(fences)) {
			boolean inside = fence.geofence.contains(location);
			if (fence.geofence.expired()) {
				fences.remove(fence);
			} else if (inside != fence.inside) {
				fence.inside = inside;
				send(fence, inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT, location);
			}
		}
		stopIfEmpty();
	}

	@Override
	public synchronized void onProviderDisabled(String provider) {
		if (manager == null || manager.isLocationEnabled()) {
			return;
		}
		ArrayList<PendingIntent> told = new ArrayList<PendingIntent>();
		for (Fence fence : new ArrayList<Fence>(fences)) {
			if (!told.contains(fence.intent)) {
				told.add(fence.intent);
				Intent event = new Intent();
				event.putExtra(GeofencingEvent.EXTRA_ERROR, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE);
				send(fence, event);
			}
		}
		fences.clear();
		stopIfEmpty();
	}
}
