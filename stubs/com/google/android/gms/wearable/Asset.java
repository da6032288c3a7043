// Stand-in for Google Play services: binary data attached to a data item.
package com.google.android.gms.wearable;

import java.io.Serializable;

public final class Asset implements Serializable {
	final byte[] data;

	private Asset(byte[] data) {
		this.data = data;
	}

	public static Asset createFromBytes(byte[] data) {
		return new Asset(data.clone());
	}
}
