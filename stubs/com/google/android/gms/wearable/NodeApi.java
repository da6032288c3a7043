// Stand-in for Google Play services: the nodes of the Wear network. This device's node gets an id
// once per process; the connected nodes are the paired devices of the Bluetooth adapter.
package com.google.android.gms.wearable;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class NodeApi {
	static final String LOCAL_NODE_ID = UUID.randomUUID().toString();

	public static final class GetConnectedNodesResult implements Result {
		private final List<Node> nodes;

		GetConnectedNodesResult(List<Node> nodes) {
			this.nodes = nodes;
		}

		public List<Node> getNodes() {
			return nodes;
		}

		@Override
		public Status getStatus() {
			return new Status(0);
		}
	}

	public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
		return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult(connected(client.getContext())));
	}

	static List<Node> connected(Context context) {
		ArrayList<Node> nodes = new ArrayList<Node>();
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
		try {
			if (adapter != null && adapter.isEnabled()) {
				for (BluetoothDevice device : adapter.getBondedDevices()) {
					nodes.add(new Node(device.getAddress(), device.getName()));
				}
			}
		} catch (SecurityException e) {
			// without the Bluetooth permission no paired device can be seen
		}
		return nodes;
	}
}
