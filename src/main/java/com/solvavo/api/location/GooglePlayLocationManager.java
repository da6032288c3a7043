/*
 * Serves position requests from the Play services fused location provider. A one-shot
 * getCurrentPosition request and any number of watchPosition requests are each held by a
 * LocationRequestHandler. These are kept in static fields, so at most one one-shot request is live
 * and watches are found by their id. Each handler owns its own client: register checks location
 * settings and connects, and onConnected delivers a fresh enough last known location before asking
 * for updates. A posted timeout reports an error if no fix arrives in time, and pauseAll and
 * resumeAll unregister and re-register every live handler.
 */
package com.solvavo.api.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public final class GooglePlayLocationManager extends BaseLocationManager {
	private static String TAG ="KonyGooglePlayLocationManager";
	
	/**
	 * Holds at most one one-shot handler. A new request unregisters the old one, and handlers set
	 * this to null when they finish.
	 */
	static LocationRequestHandler currentPositionHandler=null;
	/**
	 * Created on the first watchPosition call. Entries leave only through clearWatch or when a
	 * handler tears itself down after a failure.
	 */
	static Hashtable<Long,LocationRequestHandler> watchers=null;

	/**
	 * Check if GooglePlayservices are available in this device.
	 * @return if GooglePlayservices are available, true is returned; false otherwise.
	 * */
	public static boolean isPlayServicesAvailable() {
		// The check goes through reflection so it works with whichever of the two availability
		// classes the library provides. The static method on GooglePlayServicesUtil is tried
		// first, then the instance method on GoogleApiAvailability. Any failure of the first
		// attempt leaves status null and triggers the fallback. If both fail, the method returns
		// false.
		Object status = null;
		try {
			//Try GooglePlayServicesUtil first
			Class<?> c = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
			Method m = c.getMethod("isGooglePlayServicesAvailable", Context.class);
			status = m.invoke(c, KonyMain.getAppContext());
			
		} catch (InvocationTargetException e) {
			KonyApplication.getLogger().log(0, TAG, "isGooglePlayServicesAvailable(): "+e.getTargetException().getMessage());
			status=null;
			
		} catch (Exception e) {
			KonyApplication.getLogger().log(0, TAG, "GooglePlayServicesUtil Class Not Available. Checking for GoogleApiAvailability");
			status=null;
		}
		
		if(status == null) {
			try{
				//Fall back to GoogleApiAvailability
				Class<?> c = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
				Method getInstanceMethod = c.getMethod("getInstance");
				Object googleApiAvailabilityObj = getInstanceMethod.invoke(c);
				Method m = c.getMethod("isGooglePlayServicesAvailable", Context.class);
				status = m.invoke(googleApiAvailabilityObj, KonyMain.getAppContext());
				
			} catch (Exception e) {
				KonyApplication.getLogger().log(0, TAG, "GoogleApiAvailability Class Not Available");
			}
		}
		
		if(status != null) {
			// The result is true only for ConnectionResult.SUCCESS; any other code gives false.
			int code = (Integer) status;
			KonyApplication.getLogger().log(0, TAG, "isGooglePlayServicesAvailable(): (0 for SUCCESS) status = "+status);
			if (code == ConnectionResult.SUCCESS) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
    
	@Override
	public final long watchPosition(Object successCb, Object failCb, LuaTable options, long watchId){
		KonyApplication.getLogger().log(0, TAG, "watchPosition(): options="+options);
		LocationRequestHandler handler = new LocationRequestHandler(successCb,  failCb, options,false);
		if(watchers==null){
			watchers=new Hashtable<Long,LocationRequestHandler>();
		}
		// put replaces any handler already stored under the same watchId. The id is returned
		// unchanged.
		watchers.put(watchId,handler);
		handler.watchId=watchId;
		handler.register();
		return watchId;
	}

	@Override
	public final void getCurrentPosition(Object successCb, Object failCb, LuaTable cbTable){
		KonyApplication.getLogger().log(0, TAG, "getCurrentPosition(): options="+cbTable);
		// The previous one-shot request is unregistered first so its callbacks cannot fire after
		// the new one starts.
		if(currentPositionHandler != null) {
			currentPositionHandler.unregister();
		}
		currentPositionHandler = new LocationRequestHandler(successCb,  failCb, cbTable,true);
		currentPositionHandler.register();
	}
    
	/**
	 * register creates a new client only when the handler's client is null, which holds after
	 * pauseAll because unregister clears it. A one-shot handler that already finished has set
	 * currentPositionHandler to null, so it is not restarted.
	 */
	@Override
	public final void resumeAll(){
		if(currentPositionHandler != null){
			currentPositionHandler.register();
		}
		if(watchers !=null && watchers.size()>0){
			for (LocationRequestHandler v : watchers.values()){
				v.register();
			}
		}
	}
	
	@Override
	public final void pauseAll(){
		if(currentPositionHandler != null){
			currentPositionHandler.unregister();
		}
		if(watchers !=null && watchers.size()>0){
			for (LocationRequestHandler v : watchers.values()){
				v.unregister();
			}
		}
	}
	
	/**
	 * An id with no stored handler is ignored.
	 */
	@Override
	public final void clearWatch(long watchId){
		if(watchers !=null && !watchers.isEmpty()){
			LocationRequestHandler handler = watchers.remove(watchId);
			if(handler!=null){
				handler.unregister();
			}
		}
	}
	
	@Override
	public final boolean isWatching(long watchId){
		if(watchers==null){
			return false;
		}
		return watchers.containsKey(watchId);
	}
    /**
     * Holds one location request with its own client, timer and callbacks; singleShot selects
     * between getCurrentPosition and watchPosition behaviour. The handler itself is the timeout
     * Runnable. The unregistered flag lets callbacks that arrive after teardown return without
     * acting.
     */
    public final class LocationRequestHandler implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,ResultCallback,LocationListener,Runnable{
    	private GooglePlayLocationManager owner=GooglePlayLocationManager.this;
		private GoogleApiClient client=null;
		private Object successCallback=null;
		private Object errorCallback=null;
		private boolean singleShot=true;
		long watchId=0;
		private long timeoutMillis=0;
		private long maximumAgeMillis=0;
		private boolean highAccuracy=false;
		/**
		 * Set only for one-shot requests once a location has been delivered. It suppresses later
		 * success and error callbacks.
		 */
		private boolean hasLocated=false;
		private boolean unregistered = false;
		/**
		 * A value of -1 marks minimumTime, minimumDistance and fastestInterval as not given, so
		 * the request keeps its defaults.
		 */
		private long minimumTime = -1;
		private long minimumDistance = -1;
		private long fastestInterval = -1;
		
		public LocationRequestHandler(Object successCb,Object failCb,LuaTable options,boolean singleShot){
			this.successCallback=successCb;
			this.errorCallback=failCb;
			this.singleShot=singleShot;
			
			// Numeric options are read only when they are Doubles; anything else keeps the
			// default. Fractions are truncated, so a timeout of 2500.7 gives 2500 ms. A missing or
			// string timeout leaves 0, which disables the timer.
			if(options != null) {
				Object property=null;
				property = options.getTable("enableHighAccuracy");
				if (property instanceof Boolean) {
					highAccuracy=(Boolean)property;
					
				}
				Object property2 = null;
				property2 = options.getTable("timeout");
				if(null == property2 || property2 instanceof Double == false) {
					timeoutMillis = 0;
				} else {
					timeoutMillis = ((Double)property2).longValue();
				}
				Object property3 = null;
				property3 = options.getTable("maximumAge");
				if(null == property3 || property3 instanceof Double == false) {
					maximumAgeMillis = 0;
				} else {
					maximumAgeMillis = ((Double)property3).longValue();
				}
				
				Object t1 = options.getTable("minimumTime");
				if(null == t1 || t1 instanceof Double == false) {
					minimumTime = -1;
				} else {
					minimumTime = ((Double)t1).longValue();
				}
				
				Object t2 = options.getTable("minimumDistance");
				if(null == t2 || t2 instanceof Double == false) {
					minimumDistance = -1;
				} else {
					minimumDistance = ((Double)t2).longValue();
				}
				
				Object t3 = options.getTable("fastestInterval");
				if(null == t3 || t3 instanceof Double == false) {
					fastestInterval = -1;
				} else {
					fastestInterval = ((Double)t3).longValue();
				}
			}

		}
		
		//============Timeout handling====================
		private void restartTimer(){
			// Cancelling before posting keeps at most one timeout pending for this handler. Every
			// timer method does nothing when timeoutMillis is not positive.
			KonyApplication.getLogger().log(0, owner.TAG, "restartTimer()");
			if(timeoutMillis > 0){
				cancelTimer();
				startTimer();
			}
		}
		private void startTimer(){
			KonyApplication.getLogger().log(0, owner.TAG, "startTimer()");
			if(timeoutMillis > 0){
				KonyMain.postDelayed(this, timeoutMillis);
			}
		}
		private void cancelTimer(){
			KonyApplication.getLogger().log(0, owner.TAG, "cancelTimer()");
			if(timeoutMillis > 0){
				// Removes every pending post of this runnable from the shared queue.
				KonyMain.removeCallbacks(this, null);
			}
		}
		
		/**
		 * Register for location updates
		 * */
		public final void register(){
			// Clears unregistered first so callbacks from the new client are acted on. The
			// settings check reports to onResult, which starts the timeout, and connect leads to
			// onConnected or onConnectionFailed. A handler whose client is still set only logs and
			// keeps its current connection.
			KonyApplication.getLogger().log(0, owner.TAG, "register()");
			unregistered = false;
			if(client == null) {
				client = new GoogleApiClient.Builder(KonyMain.getAppContext())
			    .addConnectionCallbacks(this)
			    .addOnConnectionFailedListener(this)
			    .addApi(LocationServices.API)
			    .build();
				LocationRequest request = new LocationRequest();
				request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				
				LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
				builder.addLocationRequest(request);
				LocationSettingsRequest locationSettingsRequest = builder.build();
				
				PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(client, locationSettingsRequest);
				result.setResultCallback(this);
				client.connect();
			}
			else {
				Exception e=new Exception();
				KonyApplication.getLogger().log(0, owner.TAG, "Oneshotclient tried to initiate new connection "+e.getMessage());
			}
		}

			/**
			 * Delivers the last known location if it is no older than maximumAge, then asks for
			 * updates either way. With the default maximumAge of 0, the fix must be stamped at or
			 * after the current time, so a cached fix is almost never accepted. With 30000, a fix
			 * 10 seconds old is delivered.
			 */
			@Override 
	    public final void onConnected(Bundle connectionHint) { 
			KonyApplication.getLogger().log(0, owner.TAG, "onConnected(): bundle="+connectionHint);
			if(client == null || unregistered) {
				KonyApplication.getLogger().log(0, owner.TAG, "onConnected(): locServClient is null");
				return;
			}
	    
	    //	Try to get the last know location
	    KonyApplication.getLogger().log(0, owner.TAG, "onConnected(): Checking for last known location...");
		Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(client);
		KonyApplication.getLogger().log(0, owner.TAG, "onConnected(): last known location = "+lastKnownLocation);
		if (lastKnownLocation!=null) {
			//	Check if the last known location is satisfies the constraints
			if (lastKnownLocation.getTime() >= (System.currentTimeMillis() - maximumAgeMillis)) {
				KonyApplication.getLogger().log(0, owner.TAG, "onConnected(): last known location found within maximumAge limit. Executing success callback with location="+lastKnownLocation);
				invokeSuccessCallback(successCallback, lastKnownLocation);
				// A one-shot request answered this way keeps a 60 second timer. hasLocated stops
				// any later update or timeout from calling back again, and whichever comes first
				// tears the handler down.
				if(singleShot) {
					hasLocated=true;
					timeoutMillis=60000;
					restartTimer();
				}	
			}
		}
    	
 			LocationRequest locRequest = LocationRequest.create();
 			locRequest.setPriority(highAccuracy ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	      
	    	// One-shot requests ask for a single update. Watches use the given or default interval
	    	// and distance, and the fastest interval falls back to the interval. So minimumTime
	    	// 2000 with no fastestInterval gives 2000 ms for both.
	    	if(singleShot){
	    		locRequest.setNumUpdates(1);
	    		if(minimumTime > -1) {
	    			locRequest.setInterval(minimumTime);
	    		}
	    	}else{
	    		long interval = BaseLocationManager.DEFAULT_MIN_TIME;
	    		long distance = BaseLocationManager.DEFAULT_MIN_DISTANCE;
	    		if(minimumTime > -1) {
	    			interval = minimumTime;
	    		}
	    		if(minimumDistance > -1) {
	    			distance = minimumDistance;
	    		}
	    		long fastest = interval;
	    		if(fastestInterval > -1) {
	    			fastest = fastestInterval;
	    		}
	    		locRequest.setInterval(interval);
	    		locRequest.setFastestInterval(fastest);
	    		locRequest.setSmallestDisplacement(distance);
        	}
	        LocationServices.FusedLocationApi.requestLocationUpdates(client, locRequest, this);
		}

		/**
		 * Only a request with an error callback reacts. It reports PERMISSION_DENIED unless a
		 * location was already delivered, then tears down and drops itself from the static state.
		 * Without an error callback, the handler stays as it is.
		 */
		@Override
		public final void onConnectionFailed(ConnectionResult result) {
			KonyApplication.getLogger().log(0, owner.TAG, "onConnectionFailed() ConnectionResult=" + result);
			if(unregistered) return;
			if(errorCallback!=null) {
				if(!hasLocated){
		    		invokeErrorCallback(errorCallback, BaseLocationManager.PERMISSION_DENIED, BaseLocationManager.PERMISSION_DENIED_MSG);
		    	}
				unregister();
				if(singleShot){
        			currentPositionHandler=null;
				}else{
        			watchers.remove(watchId);
	        	}

			}
		}

		/**
		 * Only one-shot requests give up on suspension; a watch keeps its handler and client.
		 */
		@Override
		public final void onConnectionSuspended(int cause) {
			KonyApplication.getLogger().log(0, owner.TAG, "onDisconnected()");
			if(unregistered) return;
        		if(singleShot) {
				if(!hasLocated){
		    		invokeErrorCallback(errorCallback, BaseLocationManager.PERMISSION_DENIED, BaseLocationManager.PERMISSION_DENIED_MSG);
		    	}
				unregister();
        			currentPositionHandler=null;
        		}
			
		}

		/**
		 * For a watch, hasLocated is never set, so every update reaches the success callback and
		 * the timer restarts. That makes timeoutMillis the longest allowed gap between updates.
		 * Nothing happens when there is no success callback.
		 */
		@Override
		public final void onLocationChanged(Location location) {
			KonyApplication.getLogger().log(0, owner.TAG, "onLocationChanged() location=" + location);
			if(unregistered) return;
			if(successCallback!=null){
		    	if(!hasLocated){
		    		invokeSuccessCallback(successCallback, location);
		    	}
			//If it is singleshot and if the success callback has been called, unregister the request handler	
		    	if(singleShot){
		    		unregister();
        			currentPositionHandler=null;
		    	} else {
		    		restartTimer();
		    	}
			}
		}

		/**
		 * The settings check decides whether the timeout starts. SUCCESS starts it.
		 * RESOLUTION_REQUIRED is reported as PERMISSION_DENIED and tears the handler down when an
		 * error callback exists. Any other status code leaves the request running without a timer.
		 */
		@Override
		public final void onResult(Result result) {
			LocationSettingsResult locSettingResult = (LocationSettingsResult) result;
			Status status = locSettingResult.getStatus();
			KonyApplication.getLogger().log(0,TAG,"Status code :" + status.getStatusCode());
			if(status != null && status.getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
				startTimer();
				return;
			}
			else if(status != null && status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
				if(null != errorCallback) {
					if(!hasLocated){
			    		invokeErrorCallback(errorCallback, BaseLocationManager.PERMISSION_DENIED, BaseLocationManager.PERMISSION_DENIED_MSG);
			    	}
					unregister();
					if(singleShot){
						currentPositionHandler=null;
					}else{
						watchers.remove(watchId);
		        	}
				}
			}
		}
		
		/**
		 * Runs when the timeout expires and acts only when there is an error callback. It reports
		 * POSITION_UNAVAILABLE unless a one-shot request already delivered a location. A one-shot
		 * request then tears down, clearing currentPositionHandler only if it still points at this
		 * handler. A watch rearms the timer instead, so the error repeats for each timeout period
		 * that passes without an update.
		 */
		@Override
		public final void run(){
			if(unregistered)return;
			if(Thread.currentThread()==Looper.getMainLooper().getThread()){
				// if this happens to be in the UI thread. post it in background-
				KonyMain.getHandler().post(this);
			}else{
				KonyApplication.getLogger().log(0, owner.TAG, "run(TIMEOUT)");
				if (unregistered) return;
				if(errorCallback!=null){
					if(!hasLocated){
						invokeErrorCallback(errorCallback, BaseLocationManager.POSITION_UNAVAILABLE, BaseLocationManager.POSITION_UNAVAILABLE_MSG);
					}
					if(singleShot) {
						unregister();
						if (currentPositionHandler == this) {
							currentPositionHandler = null;
						}
					}else {
						restartTimer();
    				}
	    		}
    		}
    		
    	}

    	
		/**
		 * Unregister for location updates
		 * */
		public final void unregister() {
			// Can be called repeatedly. Updates are removed only while the client is connected,
			// and errors while disconnecting are logged. The timer, client and unregistered flag
			// are reset in every case, so later callbacks from the old client are ignored.
			KonyApplication.getLogger().log(0, owner.TAG, "unregister()");
			if (null != client && (client.isConnected() || client.isConnecting())) {
		    try {
		    	if (client.isConnected()) {
		    		LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
		    	}
		    	client.disconnect();
		    } catch (Exception e) {
		    	KonyApplication.getLogger().log(0, owner.TAG, e.getMessage());
		    }
		   }
			cancelTimer();
			client = null;
			unregistered = true;
		}
    	  
    }
}
