// Stand-in for Google Play services: copies the items of a data buffer into a list that stays
// usable after the buffer is closed (the local buffers hold immutable items).
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
	public static <T> ArrayList<T> freezeIterable(Iterable<T> iterable) {
		ArrayList<T> frozen = new ArrayList<T>();
		for (T item : iterable) {
			frozen.add(item);
		}
		return frozen;
	}
}
