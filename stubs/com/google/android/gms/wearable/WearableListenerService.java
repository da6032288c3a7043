// Stand-in for Google Play services: a service that receives the data layer's events. While it
// runs, it listens to the in-memory data layer.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service implements DataApi.DataListener, MessageApi.MessageListener {
	@Override
	public void onCreate() {
		super.onCreate();
		Wearable.DataApi.addListener(null, this);
		Wearable.MessageApi.addListener(null, this);
	}

	@Override
	public void onDestroy() {
		Wearable.DataApi.removeListener(null, this);
		Wearable.MessageApi.removeListener(null, this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
