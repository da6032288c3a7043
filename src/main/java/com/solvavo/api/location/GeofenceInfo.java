/*
 * Holds one geofence's request id, center latitude and longitude, and radius, all set only in the
 * constructor and read through getters; Serializable, so instances can go through Java
 * serialization.
 */
package com.solvavo.api.location;

import java.io.Serializable;

public final class GeofenceInfo implements Serializable {
	private Double latitude;
	private Double longitude;
	private Float radius;
	private String requestId;
	
	/**
	 * Boxed fields accept null, and no value is checked here.
	 */
	public GeofenceInfo(String requestId, Double latitude, Double longitude, Float radius) {
		this.requestId = requestId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}
	
	public final Double getLatitude() {
		return latitude;
	}
	
	public final Double getLongitude() {
		return longitude;
	}
	
	public final Float getRadius() {
		return radius;
	}
	
	public final String getRequestId() {
		return requestId;
	}
}
