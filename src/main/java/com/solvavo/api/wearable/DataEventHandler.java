/*
 * Turns one changed wearable data item into a LuaTable. It then posts that table, together with
 * the item's URI path and host, to KonyMain's main handler, with the data callback of the
 * WearableForeground that created it as the message object. Each instance runs on its own thread,
 * started per event by onDataChanged, so the blocking asset connection does not block the
 * listener. Strings, doubles and booleans are copied through, byte arrays and readable assets
 * become kony.types.RawBytes objects, and any other value type is dropped.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

final class DataEventHandler implements Runnable {
	private WearableForeground service;
	private DataEvent event;

	DataEventHandler(WearableForeground service, DataEvent event) {
		this.service = service;
		this.event = event;
	}

	@Override
	public final void run() {
		DataItem dataItem = event.getDataItem();
		DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();
		Bundle bundle = dataMap.toBundle();

		// An empty data map leaves table null, so key1 is posted as null rather than as an empty
		// table.
		LuaTable table = null;
		if (bundle.keySet().size() > 0) {
			Iterator<String> iter = bundle.keySet().iterator();
			table = new LuaTable(0, bundle.keySet().size());
			GoogleApiClient apiClient = null;
			// Holds the connection outcome as a Boolean and is set only together with apiClient.
			// Later assets reuse it, so after one failed connect every remaining asset key is
			// skipped without another attempt.
			Object fileChannel = null;
			while (iter.hasNext()) {
				String key = iter.next();
				Object value = bundle.get(key);
				Object addValue = null;
				if (value instanceof String) {
					addValue = (String) value;
				} else if (value instanceof Double) {
					addValue = (Double) value;
				} else if (value instanceof Boolean) {
					addValue = (Boolean) value;
				} else if (value instanceof byte[]) {
					Object args[] = new Object[1];
					args[0] = value;
					addValue = KonyJSVM.createJSObject("kony.types.RawBytes",
							args);
				} else if (value instanceof Asset) {
					// connect once, lazily, for the first asset
					if (apiClient == null) {
						apiClient = new GoogleApiClient.Builder(
								KonyApplication.getAppContext()).addApi(
								Wearable.API).build();
						// Waits at most 500 ms; a failure or a timeout marks every asset in this
						// item as unreadable.
						ConnectionResult result = apiClient.blockingConnect(500,
								TimeUnit.MILLISECONDS);
						fileChannel = Boolean.valueOf(result.isSuccess());
					}
					if (((Boolean) fileChannel).booleanValue()) {
						byte[] byteArray = KonyWearableListenerService.readAsset((Asset) value, apiClient);
						// When readAsset returns null, addValue stays null and the key still
						// reaches setTable with a null value.
						if (byteArray != null) {
							Object args[] = new Object[1];
							args[0] = byteArray;
							addValue = KonyJSVM.createJSObject(
									"kony.types.RawBytes", args);
						}
					} else{
						continue;
					}

				} else {
					// Both continue paths skip setTable, so unsupported types and unreadable
					// assets leave no key in the table.
					continue;
				}

				table.setTable(key, addValue);
			}

			// A client exists only if some asset was seen, and it is closed after all keys are
			// processed.
			if (apiClient != null) {
				apiClient.disconnect();
			}

		}

		Bundle result = new Bundle(5);
		result.putSerializable("key0", dataItem.getUri().getPath());
		result.putSerializable("key1", table);
		result.putSerializable("key2", dataItem.getUri().getHost());
		Message m = Message.obtain();
		m.what = 1;
		// The callback field is read at send time, so a callback replaced or cleared meanwhile is
		// what gets posted.
		m.obj = service.dataCallback;
		result.putSerializable("hideProgress", true);
		result.putSerializable("keepVKBOpen", true);
		m.setData(result);
		KonyMain.getMainHandler().sendMessage(m);
	}
}
