// Stand-in for Google Play services: a client of the local services. connect() succeeds and
// reports onConnected on the main thread; blockingConnect() succeeds at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/** A connection never fails here, so failure listeners are accepted but never called. */
	public static final class Builder {
		private final Context context;
		private final ArrayList<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		/**
		 * The API passed to addApi is ignored, and a client with no API builds, whereas Play
		 * services' build() throws when no API was added.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}

	private final Context context;
	private final ArrayList<ConnectionCallbacks> callbacks;
	private boolean connecting;
	private boolean connected;

	GoogleApiClient(Context context, ArrayList<ConnectionCallbacks> callbacks) {
		this.context = context.getApplicationContext();
		this.callbacks = callbacks;
	}

	public Context getContext() {
		return context;
	}

	public synchronized void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (GoogleApiClient.this) {
					if (!connecting) {
						return;
					}
					connecting = false;
					connected = true;
				}
				for (ConnectionCallbacks callback : callbacks) {
					callback.onConnected(null);
				}
			}
		});
	}

	/**
	 * The timeout and unit are ignored and the result is always success; the Play services client
	 * blocks here and throws if called on the main thread.
	 */
	public synchronized ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
		connecting = false;
		connected = true;
		return new ConnectionResult(ConnectionResult.SUCCESS);
	}

	public synchronized void disconnect() {
		connecting = false;
		connected = false;
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	public synchronized boolean isConnecting() {
		return connecting;
	}
}
