// Stand-in for Google Play services: the typed key-value content of a data item.
package com.google.android.gms.wearable;

import android.os.Bundle;

public final class DataMap {
	private final Bundle values;

	DataMap(Bundle values) {
		this.values = values;
	}

	public void putString(String key, String value) {
		values.putString(key, value);
	}

	public void putDouble(String key, double value) {
		values.putDouble(key, value);
	}

	public void putBoolean(String key, boolean value) {
		values.putBoolean(key, value);
	}

	public void putAsset(String key, Asset value) {
		values.putSerializable(key, value);
	}

	public Bundle toBundle() {
		return new Bundle(values);
	}
}
