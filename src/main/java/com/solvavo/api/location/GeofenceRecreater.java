/*
 * Rebuilds every geofence saved under geoFenceRequestIds from its stored id, centre and radius,
 * and hands them all to the manager's addGeofences as one batch. It does nothing when the store
 * holds no Hashtable or an empty one, and it never writes to the store.
 */
package com.solvavo.api.location;

import com.google.android.gms.location.Geofence;
import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import app.segment.PersistentStore;

final class GeofenceRecreater implements Runnable {

	private GeoFenceManager manager;
	
	GeofenceRecreater(GeoFenceManager m) {
		manager = m;
	}
	
	@Override
	public final void run() {
		PersistentStore kvs = new PersistentStore(KonyMain.getAppContext());
		Object obj = kvs.get("geoFenceRequestIds");// Will be a hashtable of prev geofences if already any
		Hashtable<String, GeofenceInfo> geoFenceRequestIds = null;
		if(obj instanceof Hashtable<?, ?>) {
			@SuppressWarnings("unchecked")
			Hashtable<String, GeofenceInfo> tmp=(Hashtable<String, GeofenceInfo>) obj;
			geoFenceRequestIds=tmp;
			if(geoFenceRequestIds.size() > 0) {
				Enumeration<String> keys = geoFenceRequestIds.keys();
				
				String eachKey;
				GeofenceInfo info;
				ArrayList<Geofence> geofences = new ArrayList<Geofence>();
				// The Hashtable enumerates its keys in no fixed order. That has no effect here,
				// because all fences go out in a single request.
				while(keys.hasMoreElements()) {
					eachKey = keys.nextElement();
					info = geoFenceRequestIds.get(eachKey);
					geofences.add(GeoFenceManager.buildGeofence(info.getRequestId(), info.getLatitude(), info.getLongitude(), info.getRadius()));
				}
				if(geofences.size() > 0) {
					manager.addGeofences(geofences);
				}
			}
		}
	}

}
