// Stand-in for Google Play services' Wearable API (a service of the device that can't run here).
// The data layer is in memory: the connected nodes are the device's paired Bluetooth devices, and
// the app on each node is taken to be this app, so data items put and messages sent to a node
// reach this process's listeners on the main thread.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
	public static final Api API = new Api();
	public static final DataApi DataApi = new DataApi();
	public static final MessageApi MessageApi = new MessageApi();
	public static final NodeApi NodeApi = new NodeApi();
	public static final CapabilityApi CapabilityApi = new CapabilityApi();
}
