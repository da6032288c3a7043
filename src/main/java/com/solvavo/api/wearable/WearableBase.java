package com.solvavo.api.wearable;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.Function;

import java.io.Serializable;

/**
 * Base of the wearable listeners: a Play services client with the Wearable API, which the subclass
 * connects, and the activity lifecycle hooks. A failed connection is shown to the user; cancelling
 * the dialog reports the error code to the callbacks and releases the client.
 */
public abstract class WearableBase extends KonyActivityLifeCycleListener implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	protected GoogleApiClient apiClient;

	/** context null: the application's. */
	WearableBase(Context context) {
		apiClient = new GoogleApiClient.Builder(context != null ? context : KonyMain.getAppContext())
				.addApi(Wearable.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	public abstract void notifyCallbacks(int handlerKey);

	void release() {
		if (apiClient != null) {
			apiClient.disconnect();
			apiClient = null;
		}
	}

	@Override
	public void onConnectionFailed(final ConnectionResult result) {
		final KonyMain activity = KonyMain.getActivityContext();
		if (activity == null) {
			notifyCallbacks(result.getErrorCode());
			release();
			return;
		}
		KonyMain.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setMessage("Google Play services are not available (" + result.getErrorCode() + ")")
						.setOnCancelListener(new WearableCancelListener(WearableBase.this, activity, result.getErrorCode()))
						.show();
			}
		});
	}

	/** Calls a script callback on the main thread with args as key0..keyN. */
	static void callback(Function cb, Serializable... args) {
		if (cb != null) {
			Bundle bundle = new Bundle(args.length);
			for (int i = 0; i < args.length; i++) {
				bundle.putSerializable("key" + i, args[i]);
			}
			Message m = Message.obtain();
			m.what = 1;
			m.obj = cb;
			m.setData(bundle);
			KonyMain.getMainHandler().sendMessage(m);
		}
	}
}
