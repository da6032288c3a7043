/*
 * Registers circular geofences with Google Play services and keeps their definitions in a
 * persistent store under the key geoFenceRequestIds, as a Hashtable from request id to
 * GeofenceInfo. Requests arrive as script tables. createGeofences checks each entry, records it
 * and passes the batch to addGeofences, while clearAllGeofences removes every stored id before
 * creating the new set. Results and errors reach script code through sendLocationCallback, which
 * does nothing until setGeoFenceCallbacks has stored a Function. One shared instance holds the
 * callback, the reused PendingIntent and any transition event still waiting for a callback.
 */
package com.solvavo.api.location;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import app.segment.CommonUtil;
import app.segment.PersistentStore;

public final class GeoFenceManager {
	public static String TAG ="KonyGeoFenceManager";
	private static GeoFenceManager inst = null;

	/**
	 * Created once by addGeofences and passed on every later add, so all fences share one delivery
	 * target.
	 */
	private PendingIntent pendingIntent = null;
	/**
	 * Holds a transition event that arrived with no callback to report it to. setGeoFenceCallbacks
	 * replays it once and then clears both this field and hasTriggeringEvent.
	 */
	public GeofencingEvent triggeringEvent;
	public boolean hasTriggeringEvent = false;
	public Function geoCallback;
	/**
	 * Set by recreateFences when the main handler was not available, which means the stored fences
	 * were not re-registered. It is cleared once the recreation has been posted.
	 */
	public static boolean recreatePending = false;

	private GeoFenceManager(){
	}
	
	/**
	 * The instance is created on the first call and shared by every later caller.
	 */
	public static GeoFenceManager getInstance(){
		if(inst == null){
			inst = new GeoFenceManager();
		}
		return inst;
	}
	
	
	/**
	 * Fences never expire and report both entering and leaving. The boxed coordinates and radius
	 * are unboxed, so none of them may be null.
	 */
	public static Geofence buildGeofence(String requestID, Double lat,Double lon, Float radius){
	    return new Geofence.Builder()
	            .setRequestId(requestID)
	            .setCircularRegion(lat, lon, radius)
	            .setExpirationDuration(Geofence.NEVER_EXPIRE)
	            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
	                                Geofence.GEOFENCE_TRANSITION_EXIT)
	            .build();
	}
	
	/**
	 * Entries that are not tables are skipped without a callback. Each table must give geofenceID,
	 * lat, lon and radius. The first missing or unusable value ends that entry with error code
	 * 101, and the rest of the batch still runs. The radius arrives as a string and is parsed, so
	 * "50" gives 50.0f while "fifty" is reported as an invalid radius.
	 */
	private void createGeofences(Object[] arguments){
		KonyApplication.getLogger().log(0, TAG, "createGeofences");
		PersistentStore kvs=new PersistentStore(KonyMain.getAppContext());
		Object obj=kvs.get("geoFenceRequestIds");//Will be a hashtable of prev geofences if already any
		Hashtable<String,GeofenceInfo> geoFenceRequestIds=null;
		if(obj instanceof Hashtable<?,?>){
			@SuppressWarnings("unchecked")
			Hashtable<String, GeofenceInfo> tmp=(Hashtable<String, GeofenceInfo>) obj;
			geoFenceRequestIds=tmp;
		}else{
			geoFenceRequestIds=new Hashtable<String, GeofenceInfo>();
		}

        // clearAndCreateGeofences checks that the first argument is a LuaTable before this cast.
        // Its list part holds one table per fence.
        LuaTable geoFenceInfo = (LuaTable) arguments[0];
        
        ArrayList<Geofence> geofences = new ArrayList<Geofence>();
		
        
        Iterator<?> keys = geoFenceInfo.list.iterator();
		while (keys.hasNext()) {
			//Iterate throgh all the geofence requests
			Object obj1 = keys.next();
			if(obj1 instanceof LuaTable){
				LuaTable geoFenceObj=(LuaTable) obj1;
				Double lat=0.0;
				Double lon=0.0;
				//Get geofence id
				Object geoFenceIDObj=CommonUtil.convertType(geoFenceObj.getTable("geofenceID"),2);
				if(geoFenceIDObj!=null){
					 String geofenceID = (String) geoFenceIDObj;
					//get lat obj
					Object latObj=CommonUtil.convertType(geoFenceObj.getTable("lat"),1);
					if(latObj!=null){
						lat=(Double) latObj;
					 	//get long obj
						Object lonObj=CommonUtil.convertType(geoFenceObj.getTable("lon"),1);
						if(lonObj!=null){
						  lon=(Double) lonObj;
						  //get radius
						  Object radiusObj=CommonUtil.convertType(geoFenceObj.getTable("radius"),2);
						  if(radiusObj!=null){
							  String radiusStr=(String) radiusObj;
							  Float radius=0f;
							  try{
								  radius=Float.parseFloat(radiusStr);
							  }catch(Exception e){
								  sendLocationCallback(geofenceID, lat, lon, "ERROR", "101", "Invalid Parameter radius");
								  continue;
							  }
							  
							  // An id that is already stored is rejected with code 100 and the
							  // stored fence is kept. This applies to ids from an earlier call and
							  // to ids from an earlier entry in this same batch.
							  if(geoFenceRequestIds.containsKey(geofenceID)){
								  sendLocationCallback(geofenceID, lat, lon, "ERROR", "100", "Duplicate Geofence");//duplicate set of geofence
								  continue;
							  }
							  try {		
								  // The id is recorded only after the fence is built, so a fence
								  // the builder rejects leaves no stored entry.
								  geofences.add(buildGeofence(geofenceID, lat, lon, radius));
								  geoFenceRequestIds.put(geofenceID, new GeofenceInfo(geofenceID, lat, lon, radius));
							  } catch (Exception e) {
								  sendLocationCallback(geofenceID, lat, lon, "ERROR", "101", "Invalid Parameter "+e.getMessage());
								  continue;
							  }
						  }else{
								 sendLocationCallback(geofenceID, 0.0, 0.0, "ERROR", "101", "Invalid Parameter radius");
								  continue; //Invalid parameter, radius
						   }
					
					} else {
						sendLocationCallback(geofenceID, 0.0, 0.0, "ERROR", "101", "Invalid Parameter longitude");
						continue; //Invalid parameter, longitude
					}
				  }else{
					  sendLocationCallback(geofenceID, lat, lon, "ERROR", "101", "Invalid Parameter latitude");
					  continue;//invalid parameter,latitude
				  }
				
			   }else{
				  sendLocationCallback(null, 0.0, 0.0, "ERROR", "101", "Invalid Parameter geofenceID");
				  continue;//invalid parameter ,GEOFENCEID
			  }
			}
		}
		//Updating all modified
		kvs.put("geoFenceRequestIds", geoFenceRequestIds);

		if(geofences.size()>0){
			addGeofences(geofences);
		}
	}
	
	/**
	 * Builds a table with geofenceID, state, lat and lon, plus errorInfo holding errorCode and
	 * errorMessage when state is "ERROR". The table is posted to the main handler with the
	 * callback as the message object. state must not be null. With no callback set, the call is
	 * dropped and nothing is queued.
	 */
	public final void sendLocationCallback(String geofenceId, double latitude, double longitude, String state, String errorCode, String errorMessage){
		if(geoCallback!=null){
			Message msg=Message.obtain();
			msg.what=7; // callback invocation message
			msg.obj=geoCallback;
			
			Bundle b=new Bundle();
			LuaTable tab=new LuaTable();
			tab.setTable("geofenceID", geofenceId);
			tab.setTable("state", state);
			tab.setTable("lat", latitude);
			tab.setTable("lon", longitude);
			if(state.equals("ERROR")){
				LuaTable error=new LuaTable();
				error.setTable("errorCode", errorCode);
				error.setTable("errorMessage", errorMessage);
				tab.setTable("errorInfo", error);
			}
			b.putSerializable("key0", tab);
			msg.setData(b);
			KonyMain.getHandler().sendMessage(msg);
		}
	}
	
	/**
	 * Connects a short-lived client synchronously and waits up to one second, so this must not run
	 * on the main thread. If the connection does not succeed, nothing is registered and no
	 * callback is sent. The add itself is awaited for up to two seconds. A failed status or any
	 * exception is reported with code 102 and an empty geofence id.
	 */
	public final void addGeofences(ArrayList<Geofence> geofences) {
		GoogleApiClient apiClient = new GoogleApiClient.Builder(KonyMain.getAppContext())
										   .addApi(LocationServices.API)
										   .build();
		ConnectionResult result = apiClient.blockingConnect(1000, TimeUnit.MILLISECONDS);
		if(result.isSuccess()) {
			try{
				GeofencingApi geofencingapi=LocationServices.GeofencingApi;
				GeofencingRequest.Builder gfrb=new GeofencingRequest.Builder();
				// With an enter initial trigger, a fence the device is already inside reports an
				// enter transition as soon as it is added.
				gfrb.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

				gfrb.addGeofences(geofences);
				GeofencingRequest request = gfrb.build();
				// One PendingIntent is kept and reused. Request code 0 with FLAG_UPDATE_CURRENT
				// keeps every fence delivering to KonyGeoTransitionsIntentService; it is mutable
				// because Play services adds the event to it.
				if(pendingIntent==null){
					Intent intent = new Intent(KonyMain.getAppContext(), KonyGeoTransitionsIntentService.class);
					pendingIntent = PendingIntent.getService(KonyMain.getAppContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);	
				}
				
				Result result2 = geofencingapi.addGeofences(apiClient, request,
						pendingIntent).await(2000, TimeUnit.MILLISECONDS);
				if(!result2.getStatus().isSuccess()){
					sendLocationCallback("", 0.0, 0.0, "ERROR", "102", GeofenceStatusCodes.getStatusCodeString(result2.getStatus().getStatusCode()));
				}
			}catch(Exception e){
				KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
				sendLocationCallback("", 0.0, 0.0, "ERROR", "102", "Error while adding geofence "+e.getMessage());
			}
		}
		// The client is disconnected whether or not it connected, so none is left open between
		// calls.
		if (apiClient != null) {
			apiClient.disconnect();
		}
	}

	/**
	 * Does nothing unless the first argument is a LuaTable. When fences are already stored, the
	 * clear path creates the new ones afterwards, so the new set is added only after the old ids
	 * have been sent for removal.
	 */
	public final void clearAndCreateGeofences(Object[] arguments){
		KonyApplication.getLogger().log(0, TAG, "clearAndCreateGeofences");
		if(arguments!=null && arguments.length>0 && arguments[0] instanceof LuaTable){
			PersistentStore kvs=new PersistentStore(KonyMain.getAppContext());
			Object obj=kvs.get("geoFenceRequestIds");//Will be a hashtable of prev geofences if already any
			Hashtable<String,GeofenceInfo> geoFenceRequestIds=null;
			if(obj instanceof Hashtable<?,?>){
				@SuppressWarnings("unchecked")
				Hashtable<String, GeofenceInfo> tmp=(Hashtable<String, GeofenceInfo>) obj;
				geoFenceRequestIds=tmp;
			}
			
			if( geoFenceRequestIds != null && geoFenceRequestIds.size() > 0) {
				//Clear existing geofences; clearAllGeofences() then creates the new ones
				clearAllGeofences(arguments);
				
			} else{
				//No geofence exist so no need to clear, directly create geofence
				createGeofences(arguments);
			}
		}
	}

	/**
	 * Removes every stored id from Play services and, on success, empties the stored table. When
	 * arguments is non-null, createGeofences then runs even if removal failed. In that case the
	 * old ids stay stored and matching new ids are rejected as duplicates. Nothing happens,
	 * creation included, when the store holds no table, holds an empty one, or the client cannot
	 * connect within one second.
	 */
	public final void clearAllGeofences(Object[] arguments) {
		KonyApplication.getLogger().log(0, TAG, "clearAllGeofences");
		PersistentStore kvs=new PersistentStore(KonyMain.getAppContext());
		Object obj=kvs.get("geoFenceRequestIds");//Will be a hashtable of prev geofences if already any
		Hashtable<String,GeofenceInfo> geoFenceRequestIds=null;
		if(obj instanceof Hashtable<?,?>){
			@SuppressWarnings("unchecked")
			Hashtable<String, GeofenceInfo> tmp=(Hashtable<String, GeofenceInfo>) obj;
			geoFenceRequestIds=tmp;
			
			if( geoFenceRequestIds != null && geoFenceRequestIds.size() > 0) {
				GoogleApiClient apiClient = new GoogleApiClient.Builder(KonyMain.getAppContext())
													 		.addApi(LocationServices.API)
													 		.build();
				ConnectionResult result = apiClient.blockingConnect(1000, TimeUnit.MILLISECONDS);
				if(result.isSuccess()) {
					// The keys are copied into a list because removeGeofences takes a list of
					// request ids.
					ArrayList<String> geofeceIDs=Collections.list(geoFenceRequestIds.keys());
					
					try{
						GeofencingApi geofencingapi=LocationServices.GeofencingApi;
						Result result2 = geofencingapi.removeGeofences(apiClient, geofeceIDs).await(2000, TimeUnit.MILLISECONDS);
						if(result2.getStatus().isSuccess()){
							geoFenceRequestIds.clear();
							//Remove from Persistence file
							kvs.put("geoFenceRequestIds", geoFenceRequestIds);
						}else{
							KonyApplication.getLogger().log(0,TAG, "Error while removing geofence");
							sendLocationCallback("", 0.0, 0.0, "ERROR", "102", "Error while removing geofence "+GeofenceStatusCodes.getStatusCodeString(result2.getStatus().getStatusCode()));
						}
						
						if(arguments!=null){
							createGeofences(arguments);
						}
					}catch(Exception e){
						KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
					}
				}
				if (apiClient != null) {
					apiClient.disconnect();
				}
			}
		}
	}
	
	/**
	 * The new callback is stored only when the first argument is a Function. A pending transition
	 * event is then replayed, with one callback per triggering fence, using the event's location
	 * and transition type. The event is cleared after replay even if no callback was stored, and
	 * in that case those callbacks are dropped.
	 */
	public final void setGeoFenceCallbacks(Object[] arguments){
		KonyApplication.getLogger().log(0, TAG, "setGeoFenceCallbacks");
		if(arguments != null && arguments.length>0) {
			if(arguments[0] != null && arguments[0] instanceof Function){
				geoCallback=(Function) arguments[0];
			}
			if(hasTriggeringEvent && triggeringEvent != null) {
				for(Geofence g:triggeringEvent.getTriggeringGeofences()){
					sendLocationCallback(g.getRequestId(), triggeringEvent.getTriggeringLocation().getLatitude(), triggeringEvent.getTriggeringLocation().getLongitude(),
							KonyGeoTransitionsIntentService.getTransitionType(triggeringEvent.getGeofenceTransition()), null, null);
				}
				triggeringEvent = null;
				hasTriggeringEvent = false;
			}
		}
	}
	
	// Re-register all stored geofences when GPS is enabled
	public final void recreateFences() {
		// Acts only while the GPS provider is enabled; otherwise recreatePending is left as it
		// was. The rebuild is posted to the shared handler rather than run here.
		KonyApplication.getLogger().log(0,TAG, "recreateFences");
		LocationManager locManager=(LocationManager) KonyMain.getAppContext().getSystemService(Service.LOCATION_SERVICE);
		if(locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			if( KonyMain.getHandler() != null){
				KonyMain.getHandler().post(new GeofenceRecreater(this));
				recreatePending = false;
			}else{
				KonyApplication.getLogger().log(0,TAG, "handler is not initialized");
				recreatePending = true;
			}
		}
	}
}
