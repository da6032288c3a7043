// Stand-in for Google Play services: a data item to put, frozen when the request was made.
package com.google.android.gms.wearable;

public final class PutDataRequest {
	final String path;
	final DataMap dataMap;

	PutDataRequest(String path, DataMap dataMap) {
		this.path = path;
		this.dataMap = dataMap;
	}
}
