package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

/** A left-to-right swipe on a wear device goes back, as the back key does. */
final class SwipeRunnable implements Runnable {
	private FormContainer.SwipeGestureListener listener;

	SwipeRunnable(FormContainer.SwipeGestureListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		KonyMain activity = KonyMain.getActivityContext();
		if (activity != null) {
			activity.onBackPressed();
		}
	}
}
