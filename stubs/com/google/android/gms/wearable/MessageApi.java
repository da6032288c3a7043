// Stand-in for Google Play services: messages. A message sent to a connected node reaches every
// message listener of this process on the main thread, from this device's node.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Node ids here are the paired devices' Bluetooth addresses, unlike the library's opaque ids, so
 * sendMessage succeeds only for such an address.
 */
public final class MessageApi {
	public static final int TARGET_NODE_NOT_CONNECTED = 4000;

	public interface MessageListener {
		void onMessageReceived(MessageEvent messageEvent);
	}

	public static final class SendMessageResult implements Result {
		private final Status status;

		SendMessageResult(Status status) {
			this.status = status;
		}

		@Override
		public Status getStatus() {
			return status;
		}
	}

	private final CopyOnWriteArrayList<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

	public void addListener(GoogleApiClient client, MessageListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(GoogleApiClient client, MessageListener listener) {
		listeners.remove(listener);
	}

	public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
		for (Node node : NodeApi.connected(client.getContext())) {
			if (node.getId().equals(nodeId)) {
				final MessageEvent event = new MessageEvent(path, data, NodeApi.LOCAL_NODE_ID);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						for (MessageListener listener : listeners) {
							listener.onMessageReceived(event);
						}
					}
				});
				return new PendingResult<SendMessageResult>(new SendMessageResult(new Status(0)));
			}
		}
		return new PendingResult<SendMessageResult>(new SendMessageResult(new Status(TARGET_NODE_NOT_CONNECTED)));
	}
}
