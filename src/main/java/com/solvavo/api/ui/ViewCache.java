package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

/** The view the runtime keeps from one activity to the next: the splash view. clear drops it. */
public final class ViewCache {
	public static void clear() {
		KonyMain.splashView = null;
	}
}
