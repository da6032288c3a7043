package com.solvavo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the alarms of local notifications and the actions chosen on them. */
public final class LocalNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LocalNotificationHelper.onReceive(context, intent);
	}
}
