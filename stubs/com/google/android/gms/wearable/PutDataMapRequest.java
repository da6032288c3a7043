// Stand-in for Google Play services: builds a data item's content as a DataMap.
package com.google.android.gms.wearable;

import android.os.Bundle;

public final class PutDataMapRequest {
	private final String path;
	private final DataMap dataMap = new DataMap(new Bundle());

	private PutDataMapRequest(String path) {
		this.path = path;
	}

	public static PutDataMapRequest create(String path) {
		if (path == null || !path.startsWith("/")) {
			throw new IllegalArgumentException("An absolute path is required: " + path);
		}
		return new PutDataMapRequest(path);
	}

	public DataMap getDataMap() {
		return dataMap;
	}

	public PutDataRequest asPutDataRequest() {
		return new PutDataRequest(path, new DataMap(dataMap.toBundle()));
	}
}
