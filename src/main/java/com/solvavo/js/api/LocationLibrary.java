package com.solvavo.js.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import com.solvavo.android.KonyMain;
import com.solvavo.api.location.GeoFenceManager;
import com.solvavo.api.location.GooglePlayLocationManager;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import app.segment.CommonUtil;

/**
 * kony.location: the device's position through GooglePlayLocationManager, and geofences through
 * GeoFenceManager. Geofence requests wait for Play services, so they run on the runtime thread.
 */
public final class LocationLibrary implements Library {
	private static final String[] methods = {"getCurrentPosition", "watchPosition", "clearWatch",
			"clearAndCreateGeofences", "clearAllGeofences", "setGeoFenceCallbacks"};

	private final GooglePlayLocationManager manager = new GooglePlayLocationManager();
	private long lastWatchId;

	public LocationLibrary() {
		// Play services drops the geofences when location is switched off; recreateFences adds
		// the stored ones again once GPS is back on.
		KonyMain.getAppContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				GeoFenceManager.getInstance().recreateFences();
			}
		}, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
	}

	/**
	 * getCurrentPosition and watchPosition take (successCallback, errorCallback?, options?);
	 * watchPosition returns the id that clearWatch takes.
	 */
	@Override
	public Object[] execute(final int index, final Object[] args) {
		switch (index) {
		case 0:
		case 1:
			if (args.length < 1) {
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.location." + methods[index] + "()");
			}
			if (!(args[0] instanceof Function)) {
				throw new LuaError(101, "Error", "Invalid type of argument passed to successCallback parameter of kony.location." + methods[index] + "()");
			}
			Object errorCb = args.length > 1 && args[1] instanceof Function ? args[1] : null;
			LuaTable options = args.length > 2 && args[2] instanceof LuaTable ? (LuaTable) args[2] : null;
			if (index == 0) {
				manager.getCurrentPosition(args[0], errorCb, options);
				return null;
			}
			return new Object[] {(double) manager.watchPosition(args[0], errorCb, options, ++lastWatchId)};
		case 2:
			Object watchId = args.length > 0 ? CommonUtil.convertType(args[0], 1) : null;
			if (watchId == null) {
				throw new LuaError(101, "Error", "Invalid type of argument passed to watchID parameter of kony.location.clearWatch()");
			}
			manager.clearWatch(((Double) watchId).longValue());
			return null;
		case 5:
			GeoFenceManager.getInstance().setGeoFenceCallbacks(args);
			return null;
		default:
			KonyMain.getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (index == 3) {
						GeoFenceManager.getInstance().clearAndCreateGeofences(args);
					} else {
						// null: only clear
						GeoFenceManager.getInstance().clearAllGeofences(null);
					}
				}
			});
			return null;
		}
	}

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return "kony.location";
	}
}
