package com.solvavo.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;

/**
 * The network type library. Here only isConnected, which crash reports read; the library's script
 * methods are not part of this class yet.
 */
public final class NetworkType extends JSLibrary {

	public NetworkType(Context context) {
	}

	/** Whether the active network is connected and of the given type (1 wifi, 0 mobile). */
	public static boolean isConnected(int type) {
		ConnectivityManager cm = (ConnectivityManager) KonyMain.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected() && info.getType() == type;
	}

	@Override
	public Object[] execute(int index, Object[] args) {
		return null;
	}
}
