// Stand-in for Google Play services: fused locations, taken from the device's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public final class FusedLocationProviderApi {
	private final HashMap<LocationListener, Updates> updates = new HashMap<LocationListener, Updates>();

	/** Forwards a provider's fixes to one listener, until the request's number of updates is reached. */
	private final class Updates implements android.location.LocationListener {
		private final LocationManager manager;
		private final LocationListener listener;
		private int left;

		Updates(LocationManager manager, LocationListener listener, int numUpdates) {
			this.manager = manager;
			this.listener = listener;
			this.left = numUpdates;
		}

		@Override
		public void onLocationChanged(Location location) {
			if (--left <= 0) {
				removeLocationUpdates(null, listener);
			}
			listener.onLocationChanged(location);
		}
	}

	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The newest fix that any enabled provider has. */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager manager = manager(client);
		Location last = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		return last;
	}

	/**
	 * The client serves only for its context and need not be connected, whereas Play services
	 * throws IllegalStateException for a client that is not connected.
	 */
	public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		removeLocationUpdates(client, listener);
		Updates u = new Updates(manager(client), listener, request.numUpdates);
		updates.put(listener, u);
		u.manager.requestLocationUpdates(request.provider(), request.interval, request.smallestDisplacement, u, Looper.getMainLooper());
	}

	public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		Updates u = updates.remove(listener);
		if (u != null) {
			u.manager.removeUpdates(u);
		}
	}
}
