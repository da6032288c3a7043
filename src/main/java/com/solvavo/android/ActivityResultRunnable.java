/*
 * Keeps an activity result's request code, result code and Intent so they can be passed later to
 * the Cordova interface in KonyCordovaWeb.cordovaInterface.
 */
package com.solvavo.android;

import android.content.Intent;

import com.solvavo.api.ui.KonyCordovaWeb;

import org.apache.cordova.CordovaInterfaceImpl;

final class ActivityResultRunnable implements Runnable {
	private int requestCode;
	private int resultCode;
	private Intent data;

	ActivityResultRunnable(KonyMain main, int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	/**
	 * The static interface must be set and must be a CordovaInterfaceImpl when this runs.
	 * Otherwise the cast or the call throws.
	 */
	@Override
	public final void run() {
		((CordovaInterfaceImpl)KonyCordovaWeb.cordovaInterface).onActivityResult(this.requestCode, this.resultCode, this.data);
	}
}
