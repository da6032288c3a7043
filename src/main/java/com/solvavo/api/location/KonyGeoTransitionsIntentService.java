/*
 * Handles geofence transition intents on the IntentService worker thread. Errored events are only
 * logged. When the GeoFenceManager singleton has a geoCallback, each triggering geofence is
 * reported with the event's triggering location and transition name. Without a callback, the event
 * is stored in the manager's hasTriggeringEvent and triggeringEvent fields unless
 * KonyMain.appState is 1.
 */
package com.solvavo.api.location;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

public class KonyGeoTransitionsIntentService extends IntentService {
	
	public KonyGeoTransitionsIntentService() {
		super("KonyGeoTransitionsIntentService");
	}
	
	/**
	 * Only ENTER and EXIT get names; any other code, such as GEOFENCE_TRANSITION_DWELL, yields
	 * null, which is then passed on as the transition type.
	 */
	public static String getTransitionType(int transitionType) {
		switch (transitionType) {
		case Geofence.GEOFENCE_TRANSITION_ENTER:
			return "ENTER";
		case Geofence.GEOFENCE_TRANSITION_EXIT:
			return "EXIT";
		default:
			return null;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
		if (geofencingEvent.hasError()) {
			KonyApplication.getLogger().log(2, "KonyGeoTransitionsIntentService",
			        "geofencingEvent_Error");
		} else {
			if(GeoFenceManager.getInstance().geoCallback != null){
				for (Geofence triggerEvent : geofencingEvent.getTriggeringGeofences()) {
					GeoFenceManager.getInstance().sendLocationCallback(triggerEvent.getRequestId(),
							geofencingEvent.getTriggeringLocation().getLatitude(),
							geofencingEvent.getTriggeringLocation().getLongitude(),
							getTransitionType(geofencingEvent.getGeofenceTransition()), null, null);
				}
			}else{
				// No callback registered yet: keep the event so it can be delivered later
				if(KonyMain.appState != 1){
					// Only one event is kept, so a later one replaces an earlier undelivered
					// event.
					GeoFenceManager.getInstance().hasTriggeringEvent = true;
					GeoFenceManager.getInstance().triggeringEvent = geofencingEvent;
				}
			}
		}
	}
}
