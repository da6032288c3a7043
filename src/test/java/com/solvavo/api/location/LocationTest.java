/*
 * Checks kony.location against Robolectric's simulated location manager. TestRuntime.fix feeds a
 * fix from a provider and idles the main looper. The geofence test plays the system's part by
 * running the geofence intent service for each service intent the app started, then waits on the
 * runtime thread so the results reach the script. The tests cover a one-off position, a watch
 * until it is cleared, and geofence errors, entries, exits and clearing.
 */
package com.solvavo.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestRuntime;

import app.segment.PersistentStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/** Plays the system's part: runs the geofence service for the intent the PendingIntent started. */
	private static void deliverGeofenceEvents() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Each pending started-service intent is handled in turn until none is left, so every
		// transition reaches the service.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildIntentService(KonyGeoTransitionsIntentService.class, intent).create().handleIntent();
		}
		// runtimeIdle waits for the runtime thread's queue and then idles the main looper, so the
		// script callbacks have run before the test reads fenceEvents.
		TestRuntime.runtimeIdle();
	}

	@Test
	public void currentPositionComesFromTheDevicesFix() throws Exception {
		TestRuntime.boot();
		// This fix is taken just before the call, so it is younger than maximumAge of 60000 ms.
		TestRuntime.fix(LocationManager.GPS_PROVIDER, 52.5, 13.25);
		TestRuntime.eval("var here; kony.location.getCurrentPosition(function(p) { here = p.coords.latitude + ',' + p.coords.longitude; },"
				+ " null, {maximumAge: 60000})");
		assertEquals("52.5,13.25", TestRuntime.eval("here"));
	}

	@Test
	public void watchGetsEachFixUntilCleared() throws Exception {
		TestRuntime.boot();
		TestRuntime.eval("var seen = []; var watchId = kony.location.watchPosition(function(p) { seen.push(p.coords.latitude); },"
				+ " null, {minimumTime: 0, minimumDistance: 0})");
		TestRuntime.fix(LocationManager.NETWORK_PROVIDER, 1, 1);
		TestRuntime.fix(LocationManager.NETWORK_PROVIDER, 2, 2);
		TestRuntime.eval("kony.location.clearWatch(watchId)");
		// The watch is cleared before this fix, so 3 is not added.
		TestRuntime.fix(LocationManager.NETWORK_PROVIDER, 3, 3);
		assertEquals("1,2", TestRuntime.eval("seen.join()"));
	}

	@Test
	public void geofenceReportsEnterAndExitUntilCleared() throws Exception {
		TestRuntime.boot();
		TestRuntime.fix(LocationManager.GPS_PROVIDER, 0, 0);
		// The second 'home' entry at lat 11 is refused with code 100, and 'far' is refused with
		// code 101 because its radius 'wide' is not a number. The 'home' fence that is kept is the
		// one at lat 10, since that is the one a fix at 10.0001 enters.
		TestRuntime.eval("var fenceEvents = []; kony.location.setGeoFenceCallbacks(function(e) { fenceEvents.push(e.state + ':' + e.geofenceID"
				+ " + (e.errorInfo ? ':' + e.errorInfo.errorCode : '')); });"
				+ " kony.location.clearAndCreateGeofences([{geofenceID: 'home', lat: 10, lon: 20, radius: '100'},"
				+ " {geofenceID: 'home', lat: 11, lon: 20, radius: '100'}, {geofenceID: 'far', lat: 0, lon: 0, radius: 'wide'}])");
		// This waits until the runtime thread has registered the fences, so the fixes that follow
		// are checked against them.
		TestRuntime.runtimeIdle();
		// 0.0001 degree of latitude is about 11 m, which is inside the 100 m radius, so this fix
		// gives ENTER:home. At 10.01 the fix is about 1.1 km away, which gives EXIT:home.
		TestRuntime.fix(LocationManager.GPS_PROVIDER, 10.0001, 20);
		deliverGeofenceEvents();
		TestRuntime.fix(LocationManager.GPS_PROVIDER, 10.01, 20);
		deliverGeofenceEvents();
		assertEquals("ERROR:home:100,ERROR:far:101,ENTER:home,EXIT:home", TestRuntime.eval("fenceEvents.join()"));

		TestRuntime.eval("kony.location.clearAllGeofences()");
		TestRuntime.runtimeIdle();
		TestRuntime.fix(LocationManager.GPS_PROVIDER, 10, 20);
		// Once the fences are cleared, a fix inside the old fence starts no service, and the
		// stored table of geofence request ids is empty.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(0, ((Hashtable<?, ?>) new PersistentStore(KonyMain.getAppContext()).get("geoFenceRequestIds")).size());
	}
}
