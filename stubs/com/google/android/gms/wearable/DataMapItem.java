// Stand-in for Google Play services: a data item's content read as a DataMap.
package com.google.android.gms.wearable;

public final class DataMapItem {
	private final DataMap dataMap;

	private DataMapItem(DataMap dataMap) {
		this.dataMap = dataMap;
	}

	public static DataMapItem fromDataItem(DataItem item) {
		return new DataMapItem(item.dataMap);
	}

	public DataMap getDataMap() {
		return dataMap;
	}
}
