// Stand-in for Google Play services: a data item, wear://<node id><path>, and its content.
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataItem {
	private final Uri uri;
	final DataMap dataMap;

	DataItem(Uri uri, DataMap dataMap) {
		this.uri = uri;
		this.dataMap = dataMap;
	}

	public Uri getUri() {
		return uri;
	}
}
