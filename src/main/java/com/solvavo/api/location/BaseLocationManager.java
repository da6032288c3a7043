/*
 * Turns platform location fixes and error codes into script tables and hands each table to a
 * script callback by posting a message to KonyMain's main handler. Subclasses implement watching,
 * one-shot requests and pausing; they report through the two invoke helpers. A package-wide static
 * flag records whether Google Play services are used.
 */
package com.solvavo.api.location;

import android.location.Location;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/** Base of the location managers; startup chooses Google Play services or the platform's. */
public abstract class BaseLocationManager {
	/** A watch's defaults: milliseconds and metres between two updates. */
	public static final long DEFAULT_MIN_TIME = 1000;
	public static final long DEFAULT_MIN_DISTANCE = 0;
	/** Codes and messages of the error callback. */
	public static final int PERMISSION_DENIED = 1;
	public static final int POSITION_UNAVAILABLE = 2;
	public static final String PERMISSION_DENIED_MSG = "Permission denied";
	public static final String POSITION_UNAVAILABLE_MSG = "Position unavailable";

	/**
	 * Static, so one value is shared by every manager; it is written only through
	 * setUseGooglePlayServices.
	 */
	static boolean useGooglePlayServices;

	public static void setUseGooglePlayServices(boolean use) {
		useGooglePlayServices = use;
	}

	public abstract long watchPosition(Object successCb, Object failCb, LuaTable options, long watchId);

	public abstract void getCurrentPosition(Object successCb, Object failCb, LuaTable options);

	public abstract void resumeAll();

	public abstract void pauseAll();

	public abstract void clearWatch(long watchId);

	public abstract boolean isWatching(long watchId);

	/** Calls cb with {coords: {latitude, longitude, altitude, accuracy, heading, speed}, timestamp}. */
	protected static void invokeSuccessCallback(Object cb, Location location) {
		LuaTable coords = new LuaTable();
		coords.setTable("latitude", location.getLatitude());
		coords.setTable("longitude", location.getLongitude());
		coords.setTable("altitude", location.getAltitude());
		// The float getters are widened here, as are the timestamp and the error code, so every
		// number in these tables is a double.
		coords.setTable("accuracy", (double) location.getAccuracy());
		coords.setTable("heading", (double) location.getBearing());
		coords.setTable("speed", (double) location.getSpeed());
		LuaTable position = new LuaTable();
		position.setTable("coords", coords);
		position.setTable("timestamp", (double) location.getTime());
		invoke(cb, position);
	}

	/** Calls cb with {code, message}. */
	protected static void invokeErrorCallback(Object cb, int code, String message) {
		LuaTable error = new LuaTable();
		error.setTable("code", (double) code);
		error.setTable("message", message);
		invoke(cb, error);
	}

	private static void invoke(Object cb, LuaTable arg) {
		// A null callback is skipped before any message is obtained, so nothing is posted.
		if (cb != null) {
			Message msg = Message.obtain();
			// The callback travels as msg.obj and its single table argument under "key0", so it is
			// not called on this thread but through the handler.
			msg.what = 1;
			msg.obj = cb;
			Bundle b = new Bundle();
			b.putSerializable("key0", arg);
			msg.setData(b);
			KonyMain.getMainHandler().sendMessage(msg);
		}
	}
}
