package com.solvavo.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

/**
 * The device's network state. Types are ConnectivityManager's (0 mobile, 1 wifi); 3 means any
 * connection. While the runtime runs, a change of connectivity is passed on to the activity's
 * connection listeners.
 */
public final class NetworkType implements Library {
	public static final int ANY = 3;

	public NetworkType(Context context) {
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				KonyMain activity = KonyMain.getActivityContext();
				if (activity != null) {
					activity.notifyConnectionListeners(isConnected(ANY));
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Whether a connection of this type (or any, for 3) is up. */
	public static boolean isConnected(int type) {
		ConnectivityManager manager = (ConnectivityManager) KonyMain.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected() && (type == ANY || info.getType() == type);
	}

	@Override
	public Object[] execute(int index, Object[] args) {
		return null;
	}

	@Override
	public String[] getMethods() {
		return null;
	}

	@Override
	public String getNameSpace() {
		return null;
	}
}
