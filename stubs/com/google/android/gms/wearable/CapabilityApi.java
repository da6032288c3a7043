// Stand-in for Google Play services: capabilities of the nodes. Each connected node runs this app,
// so it offers the capabilities the app declares in its android_wear_capabilities string array.
// Listeners hear of a capability again when the paired devices change.
package com.google.android.gms.wearable;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike the library, no node is asked: a capability the app declares is on every paired device.
 */
public final class CapabilityApi {
	public static final int FILTER_REACHABLE = 1;

	public interface CapabilityListener {
		void onCapabilityChanged(CapabilityInfo capabilityInfo);
	}

	public static final class GetCapabilityResult implements Result {
		private final CapabilityInfo info;

		GetCapabilityResult(CapabilityInfo info) {
			this.info = info;
		}

		public CapabilityInfo getCapability() {
			return info;
		}

		@Override
		public Status getStatus() {
			return new Status(0);
		}
	}

	private final Map<CapabilityListener, String> listeners = new ConcurrentHashMap<CapabilityListener, String>();
	private BroadcastReceiver bondReceiver;

	static CapabilityInfo info(Context context, String name) {
		HashSet<Node> nodes = new HashSet<Node>();
		Resources res = context.getResources();
		int id = res.getIdentifier("android_wear_capabilities", "array", context.getPackageName());
		if (id != 0 && Arrays.asList(res.getStringArray(id)).contains(name)) {
			nodes.addAll(NodeApi.connected(context));
		}
		return new CapabilityInfo(name, nodes);
	}

	public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int filter) {
		// The filter is ignored, so nodes are not narrowed to reachable ones.
		return new PendingResult<GetCapabilityResult>(new GetCapabilityResult(info(client.getContext(), capability)));
	}

	public synchronized PendingResult<Status> addCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
		listeners.put(listener, capability);
		if (bondReceiver == null) {
			bondReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					for (Map.Entry<CapabilityListener, String> e : listeners.entrySet()) {
						e.getKey().onCapabilityChanged(info(context, e.getValue()));
					}
				}
			};
			client.getContext().registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		}
		return new PendingResult<Status>(new Status(0));
	}

	public PendingResult<Status> removeCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
		// The capability is ignored: the listener is dropped for whatever it was added for.
		listeners.remove(listener);
		return new PendingResult<Status>(new Status(0));
	}
}
