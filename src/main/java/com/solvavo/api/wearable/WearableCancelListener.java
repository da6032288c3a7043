/*
 * Cancel handler for a dialog: it detaches the target from konyMain, reports the stored callbackId
 * through notifyCallbacks, and then releases the target, in that order.
 */
package com.solvavo.api.wearable;

import android.content.DialogInterface;

import com.solvavo.android.KonyMain;

final class WearableCancelListener implements DialogInterface.OnCancelListener {
	private WearableBase target;
	private KonyMain konyMain;
	private int callbackId;

	WearableCancelListener(WearableBase target, KonyMain konyMain, int callbackId) {
		this.target = target;
		this.konyMain = konyMain;
		this.callbackId = callbackId;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		konyMain.removeListener(target);
		target.notifyCallbacks(callbackId);
		target.release();
	}
}
