/*
 * When run, makes the activity's content layout its content view, filling the window with
 * MATCH_PARENT in both directions.
 */
package com.solvavo.android;

import android.view.ViewGroup;

final class ContentViewRunnable implements Runnable {
	private KonyMain activity;

	ContentViewRunnable(KonyMain main) {
		this.activity = main;
	}

	@Override
	public final void run() {
		this.activity.setContentView(this.activity.getContentLayout(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
