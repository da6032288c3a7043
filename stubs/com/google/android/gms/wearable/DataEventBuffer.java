// Stand-in for Google Play services: the data events of one delivery; close() releases them.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;

public final class DataEventBuffer implements Iterable<DataEvent> {
	private final ArrayList<DataEvent> events = new ArrayList<DataEvent>();

	DataEventBuffer(DataEvent event) {
		events.add(event);
	}

	@Override
	public Iterator<DataEvent> iterator() {
		return events.iterator();
	}

	public void close() {
		events.clear();
	}
}
