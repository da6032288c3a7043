/*
 * A single WearableManager owns one Play services client for the Wearable API, and every
 * kony.wearable call runs through it. Each request goes to the data layer's DataApi, MessageApi,
 * NodeApi or CapabilityApi and leaves a result callback behind. That callback turns the answer
 * into script values and posts it with WearableBase.callback. Capability listeners are kept by
 * capability name, so that a later add or remove can find the listener already registered with the
 * client.
 */
package com.solvavo.api.wearable;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.intent.RemoteIntent;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Hashtable;

import app.segment.CommonUtil;
import app.segment.ContentHolder;

/**
 * The kony.wearable calls on the Wear data layer: data items, messages, connected nodes,
 * capabilities and the Play Store on a node. Status callbacks get (statusCode, subject), 0 being
 * success; capability callbacks get (capability, nodes), each node {id, displayName}, and after a
 * failed lookup no nodes and the status code.
 */
public final class WearableManager {
	private static WearableManager instance;
	/**
	 * The client is built from the application context and registers no connection callbacks, so
	 * connection failures never reach the script from here.
	 */
	private final GoogleApiClient apiClient = new GoogleApiClient.Builder(KonyMain.getAppContext())
			.addApi(Wearable.API).build();
	private final Hashtable<String, CapabilityApi.CapabilityListener> capabilityListeners = new Hashtable<String, CapabilityApi.CapabilityListener>();

	private WearableManager() {
		// connect() starts the connection and returns without waiting for it.
		apiClient.connect();
	}

	/**
	 * Synchronized so that two threads asking first still share one instance and one client.
	 */
	public static synchronized WearableManager getInstance() {
		if (instance == null) {
			instance = new WearableManager();
		}
		return instance;
	}

	/** Reports a call's status and what it was about; with failuresOnly, only a failure. */
	private static final class StatusCallback implements ResultCallback<Result> {
		private final Function callback;
		private final String subject;
		private final boolean failuresOnly;

		StatusCallback(Function callback, String subject, boolean failuresOnly) {
			this.callback = callback;
			this.subject = subject;
			this.failuresOnly = failuresOnly;
		}

		@Override
		public void onResult(Result result) {
			// With failuresOnly, a success such as status code 0 sends nothing; without it, every
			// result is reported.
			if (!failuresOnly || !result.getStatus().isSuccess()) {
				WearableBase.callback(callback, (double) result.getStatus().getStatusCode(), subject);
			}
		}
	}

	/** Strings, numbers and booleans are kept as they are; RawBytes go as assets. */
	public final void putDataItem(String path, LuaTable payload, Function callback, LuaTable options) {
		PutDataMapRequest request = PutDataMapRequest.create(path);
		if (payload != null) {
			DataMap map = request.getDataMap();
			// Keys are stored under their string form. A value that is neither a string, a number,
			// a boolean nor readable RawBytes gets null from bytes() and is left out of the map.
			for (Object key : payload.map.keySet()) {
				Object value = payload.map.get(key);
				if (value instanceof String) {
					map.putString(key.toString(), (String) value);
				} else if (value instanceof Double) {
					map.putDouble(key.toString(), (Double) value);
				} else if (value instanceof Boolean) {
					map.putBoolean(key.toString(), (Boolean) value);
				} else {
					byte[] data = bytes(value);
					if (data != null) {
						map.putAsset(key.toString(), Asset.createFromBytes(data));
					}
				}
			}
		}
		// The path is the subject the callback receives.
		Wearable.DataApi.putDataItem(apiClient, request.asPutDataRequest()).setResultCallback(new StatusCallback(callback, path, false));
	}

	/** Sent to every connected node; the callback hears once per node, with the node's id. */
	public final void sendMessage(final String path, Object payload, final Function callback, LuaTable options) {
		// Any payload other than a string or RawBytes leaves data null.
		final byte[] data = payload instanceof String ? CommonUtil.stringToBytes((String) payload) : bytes(payload);
		Wearable.NodeApi.getConnectedNodes(apiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
			@Override
			public void onResult(NodeApi.GetConnectedNodesResult result) {
				// With no connected nodes the loop never runs and the callback is never called.
				for (Node node : result.getNodes()) {
					Wearable.MessageApi.sendMessage(apiClient, node.getId(), path, data)
							.setResultCallback(new StatusCallback(callback, node.getId(), false));
				}
			}
		});
	}

	/** The script has no callback here, so this waits for the data layer's answer. */
	public static Object[] getConnectedNodes() {
		// await() blocks the calling thread until the node list arrives. The nodes come back
		// inside a one-element result array.
		return new Object[] {toTable(Wearable.NodeApi.getConnectedNodes(getInstance().apiClient).await().getNodes())};
	}

	public final void addCapabilityChangeListener(String capability, final Function callback, Function errorCallback) {
		CapabilityApi.CapabilityListener listener = new CapabilityApi.CapabilityListener() {
			@Override
			public void onCapabilityChanged(CapabilityInfo info) {
				WearableBase.callback(callback, info.getName(), toTable(info.getNodes()));
			}
		};
		// Removing first means a second add for the same capability unregisters the earlier
		// listener, so only one stays registered per name.
		removeCapabilityChangeListener(capability);
		capabilityListeners.put(capability, listener);
		// The error callback hears only when registration fails, with the capability as subject.
		Wearable.CapabilityApi.addCapabilityListener(apiClient, listener, capability)
				.setResultCallback(new StatusCallback(errorCallback, capability, true));
	}

	public final void removeCapabilityChangeListener(String capability) {
		// An unknown capability finds no listener and changes nothing.
		CapabilityApi.CapabilityListener listener = capabilityListeners.remove(capability);
		if (listener != null) {
			Wearable.CapabilityApi.removeCapabilityListener(apiClient, listener, capability);
		}
	}

	public final void getCapabilityAsync(final String capability, final Function callback) {
		// FILTER_REACHABLE limits the nodes to those reachable now.
		Wearable.CapabilityApi.getCapability(apiClient, capability, CapabilityApi.FILTER_REACHABLE)
				.setResultCallback(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
					@Override
					public void onResult(CapabilityApi.GetCapabilityResult result) {
						CapabilityInfo info = result.getCapability();
						// A failed status or a missing capability both take this branch. The
						// callback then gets three values: the requested name, an empty node table
						// and the status code.
						if (!result.getStatus().isSuccess() || info == null) {
							WearableBase.callback(callback, capability, new LuaTable(), (double) result.getStatus().getStatusCode());
							return;
						}
						WearableBase.callback(callback, info.getName(), toTable(info.getNodes()));
					}
				});
	}

	/** The callback gets RemoteIntent's result: 0 opened, 1 failed. */
	public final void openAppListingInPlayStoreOnRemoteDevice(String appPackageName, String nodeId, final Function callback) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		// The receiver is tied to the main handler, so onReceiveResult runs on the main thread.
		RemoteIntent.startRemoteActivity(KonyMain.getAppContext(), intent, new ResultReceiver(KonyMain.getMainHandler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				WearableBase.callback(callback, (double) resultCode);
			}
		}, nodeId);
	}

	private static LuaTable toTable(Collection<Node> nodes) {
		LuaTable list = new LuaTable();
		// Entries follow the collection's iteration order, one table per node.
		for (Node node : nodes) {
			LuaTable entry = new LuaTable();
			entry.setTable("id", node.getId());
			entry.setTable("displayName", node.getDisplayName());
			list.add(entry);
		}
		return list;
	}

	/** A RawBytes payload's bytes; null for anything else or when they can't be read. */
	private static byte[] bytes(Object payload) {
		if (payload instanceof ContentHolder) {
			InputStream in = null;
			try {
				in = ((ContentHolder) payload).getInputStream();
				// A null stream gives null. The stream is closed in finally whether the read
				// succeeds or throws.
				return in != null ? KonyWearableListenerService.readAll(in) : null;
			} catch (IOException e) {
				return null;
			} finally {
				CommonUtil.closeQuietly(in);
			}
		}
		return null;
	}
}
